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
 * sign on tag 1 is required; oldId on tag 2 is optional and may be null.
 */
public final class GetGPidRequest extends ProtoMessage {
    public static final ProtoCodec<GetGPidRequest> ADAPTER = new GetGPidRequestAdapter();

    private static final long serialVersionUID = 0L;

    public final Long sign;

    public final Long oldId;

    public GetGPidRequest(Long sign, Long oldId, Bytes unknownFields) {
        super(ADAPTER, unknownFields);
        this.sign = sign;
        this.oldId = oldId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetGPidRequest)) return false;
        GetGPidRequest other = (GetGPidRequest) o;
        // sign must be non-null. Two null oldIds count as equal.
        return unknownFields().equals(other.unknownFields())
                && sign.equals(other.sign)
                && (oldId == other.oldId || (oldId != null && oldId.equals(other.oldId)));
    }

    @Override
    public int hashCode() {
        int result = cachedHashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + sign.hashCode();
            // A null oldId adds 0, so it hashes like an absent field.
            result = result * 37 + (oldId != null ? oldId.hashCode() : 0);
            cachedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = TextUtils2.newBuilder(", Sign=");
        builder.append(sign);
        if (oldId != null) builder.append(", OldId=").append(oldId);
        // For example, sign 7 and oldId 3 give "GetGPidRequest{Sign=7, OldId=3}"; a null oldId is
        // left out of the text.
        return builder.replace(0, 2, "GetGPidRequest{").append('}').toString();
    }

    public static final class GetGPidRequestAdapter extends ProtoCodec<GetGPidRequest> {
        public GetGPidRequestAdapter() {
            super(3, GetGPidRequest.class);
        }

        @Override
        public int encodedSize(GetGPidRequest value) {
            // oldId counts only when present, which matches encode skipping it when null.
            return LONG.encodedSizeWithTag(1, value.sign)
                    + (value.oldId != null ? LONG.encodedSizeWithTag(2, value.oldId) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(MessageWriter writer, GetGPidRequest value) {
            LONG.encodeWithTag(writer, 1, value.sign);
            // A null oldId writes nothing, so it decodes back as null.
            if (value.oldId != null) LONG.encodeWithTag(writer, 2, value.oldId);
            writer.sink.write(value.unknownFields());
        }

        @Override
        public GetGPidRequest decode(MessageReader reader) {
            Long sign = null;
            Long oldId = null;
            long token = reader.beginMessage();
            BytesBuffer unknownBuffer = null;
            MessageWriter unknownFieldsWriter = null;
            // A repeated tag keeps its last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        sign = LONG.decode(reader);
                        break;
                    case 2: {
                        oldId = LONG.decode(reader);
                        break;
                    }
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
            // Only sign is checked. A missing oldId stays null.
            if (sign == null) {
                FieldChecks.missingRequired(sign, "Sign");
                throw null;
            }
            return new GetGPidRequest(
                    sign,
                    oldId,
                    unknownBuffer != null ? unknownBuffer.clone().readBytes() : Bytes.EMPTY);
        }
    }
}
