/*
 * Models a protobuf message with one required string region at tag 1, read and written through its
 * Wire adapter. Encode writes the region and then any retained unknown bytes; decode reads until
 * the message ends, keeps unrecognised tags in a side buffer and rejects input without a region.
 * Instances are immutable and made only by the constructor, since newBuilder is unsupported.
 */
package app.connect.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.internal.Internal;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import okio.Buffer;
import okio.ByteString;

import java.io.IOException;

public final class GetRegionResponse extends Message {
    /**
     * One adapter serves every instance, and passing it to super lets the Message base encode
     * through it.
     */
    public static final ProtoAdapter<GetRegionResponse> ADAPTER = new GetRegionResponseAdapter();

    private static final long serialVersionUID = 0L;

    public final String region;

    public GetRegionResponse(String region, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.region = region;
    }

    @Override
    public Message.Builder newBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetRegionResponse)) return false;
        GetRegionResponse other = (GetRegionResponse) o;
        // region is compared without a null check, so this expects it set, as decode guarantees.
        return unknownFields().equals(other.unknownFields())
                && region.equals(other.region);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with zero meaning not yet computed; it
        // comes to unknown-field hash*37 plus the region's string hash.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + region.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", Region=");
        builder.append(region);
        // The replace swaps the leading comma and space for the class prefix, so region eu prints
        // GetRegionResponse{Region=eu}.
        return builder.replace(0, 2, "GetRegionResponse{").append('}').toString();
    }

    public static final class GetRegionResponseAdapter extends ProtoAdapter<GetRegionResponse> {
        public GetRegionResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, GetRegionResponse.class);
        }

        @Override
        public int encodedSize(GetRegionResponse value) {
            // Must match encode byte for byte: key, length varint and UTF-8 bytes, so region eu
            // costs 1+1+2=4, and a non-ASCII character counts as several bytes.
            return STRING.encodedSizeWithTag(1, value.region)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GetRegionResponse value) throws IOException {
            STRING.encodeWithTag(writer, 1, value.region);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GetRegionResponse decode(ProtoReader reader) throws IOException {
            String region = null;
            // The token must go back to endMessage after the loop so the reader can close this
            // message's bounds.
            long token = reader.beginMessage();
            Buffer unknownBuffer = null;
            ProtoWriter unknownFieldsWriter = null;
            // Loops until nextTag returns -1; a repeated tag 1 overwrites, so the last region read
            // wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        region = STRING.decode(reader);
                        break;
                    default:
                        // unknown fields are kept so they are written back unchanged
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        // Created only on the first unknown field; otherwise ByteString.EMPTY is used.
                        if (unknownFieldsWriter == null) {
                            unknownBuffer = new Buffer();
                            unknownFieldsWriter = new ProtoWriter(unknownBuffer);
                        }
                        // The writer targets an in-memory Buffer, so an IOException here is
                        // treated as impossible.
                        try {
                            ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(unknownFieldsWriter, tag, value);
                        } catch (IOException e) {
                            throw new AssertionError();
                        }
                }
            }
            reader.endMessage(token);
            // The throw ends this branch whatever the helper does, so no instance is built without
            // a region.
            if (region == null) {
                Internal.missingRequiredFields(region, "Region");
                throw null;
            }
            return new GetRegionResponse(
                    region,
                    unknownBuffer != null ? unknownBuffer.clone().readByteString() : ByteString.EMPTY);
        }
    }
}
