package app.connect.proto;

import app.common.internal.checks.required.FieldChecks;
import app.protocol.runtime.MessageReader;
import app.protocol.runtime.MessageWriter;
import app.protocol.runtime.ProtoCodec;
import app.protocol.runtime.ProtoMessage;
import app.text.TextUtils2;
import app.enums.EnumLookups;
import buffers.Bytes;
import buffers.BytesBuffer;

import java.io.IOException;

/**
 * Message with one required field, region on tag 1.
 */
public final class GetRegionResponse extends ProtoMessage {
    public static final ProtoCodec<GetRegionResponse> ADAPTER = new GetRegionResponseAdapter();

    private static final long serialVersionUID = 0L;

    public final String region;

    public GetRegionResponse(String region, Bytes unknownFields) {
        super(ADAPTER, unknownFields);
        this.region = region;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetRegionResponse)) return false;
        GetRegionResponse other = (GetRegionResponse) o;
        // Needs a non-null region. decode ensures it; the constructor does not.
        return unknownFields().equals(other.unknownFields())
                && region.equals(other.region);
    }

    @Override
    public int hashCode() {
        // 0 means not yet computed, so a hash of exactly 0 is recomputed on every call.
        int result = cachedHashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + region.hashCode();
            cachedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = TextUtils2.newBuilder(", Region=");
        builder.append(region);
        // For example, region "eu" gives "GetRegionResponse{Region=eu}".
        return builder.replace(0, 2, "GetRegionResponse{").append('}').toString();
    }

    public static final class GetRegionResponseAdapter extends ProtoCodec<GetRegionResponse> {
        public GetRegionResponseAdapter() {
            super(3, GetRegionResponse.class);
        }

        @Override
        public int encodedSize(GetRegionResponse value) {
            // Must count exactly what encode writes: tag 1 plus the kept unknown bytes.
            return STRING.encodedSizeWithTag(1, value.region)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(MessageWriter writer, GetRegionResponse value) {
            STRING.encodeWithTag(writer, 1, value.region);
            // Unknown fields go after region, whatever their place in the input.
            writer.sink.write(value.unknownFields());
        }

        @Override
        public GetRegionResponse decode(MessageReader reader) {
            String region = null;
            long token = reader.beginMessage();
            BytesBuffer unknownBuffer = null;
            MessageWriter unknownFieldsWriter = null;
            // nextTag gives -1 at the end of this message. A repeated tag 1 keeps the last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        region = STRING.decode(reader);
                        break;
                    default:
                        // unknown fields are kept so they are written back unchanged
                        int fieldEncoding = reader.fieldEncoding;
                        // The field's wire encoding picks the codec used both to read and to
                        // rewrite the value.
                        Object value = EnumLookups.getEventType(fieldEncoding).decode(reader);
                        // Created only on the first unknown field; otherwise Bytes.EMPTY is used.
                        if (unknownFieldsWriter == null) {
                            unknownBuffer = new BytesBuffer();
                            unknownFieldsWriter = new MessageWriter(unknownBuffer);
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            EnumLookups.getEventType(fieldEncoding).encodeWithTag(unknownFieldsWriter, tag, value);
                        } catch (IOException e) {
                            throw new AssertionError();
                        }
                }
            }
            reader.endMessage(token);
            // A message without tag 1 fails to decode and never builds an instance with a null
            // region.
            if (region == null) {
                FieldChecks.missingRequired(region, "Region");
                throw null;
            }
            return new GetRegionResponse(
                    region,
                    unknownBuffer != null ? unknownBuffer.clone().readBytes() : Bytes.EMPTY);
        }
    }
}
