/*
 * Models a protobuf message with two required fields, an int64 gPid at tag 1 and a string
 * connServerAddr at tag 2, serialised through its Wire adapter. Encode writes both fields and then
 * the retained unknown bytes; decode reads until the message ends, sets aside any unrecognised tag
 * and fails if either field is absent. Because decode insists on both fields, equals and hashCode
 * dereference them without null checks, and instances are made only by the constructor since
 * newBuilder is unsupported.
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

public final class GetGPidResponse extends Message {
    /**
     * One adapter serves every instance, and passing it to super lets the Message base encode
     * through it.
     */
    public static final ProtoAdapter<GetGPidResponse> ADAPTER = new GetGPidResponseAdapter();

    private static final long serialVersionUID = 0L;

    public final Long gPid;

    public final String connServerAddr;

    public GetGPidResponse(Long gPid, String connServerAddr, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gPid = gPid;
        this.connServerAddr = connServerAddr;
    }

    @Override
    public Message.Builder newBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetGPidResponse)) return false;
        GetGPidResponse other = (GetGPidResponse) o;
        // Both fields are dereferenced directly, so this expects them set, as decode guarantees.
        return unknownFields().equals(other.unknownFields())
                && gPid.equals(other.gPid)
                && connServerAddr.equals(other.connServerAddr);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with zero meaning not yet computed; gPid
        // 2 with unknown-field hash h gives (h*37+2)*37 plus the address string's hash.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + gPid.hashCode();
            result = result * 37 + connServerAddr.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", GPid=");
        builder.append(gPid);
        builder.append(", ConnServerAddr=").append(connServerAddr);
        // The replace swaps the leading comma and space for the class prefix, so gPid 4 with
        // address abc prints GetGPidResponse{GPid=4, ConnServerAddr=abc}.
        return builder.replace(0, 2, "GetGPidResponse{").append('}').toString();
    }

    public static final class GetGPidResponseAdapter extends ProtoAdapter<GetGPidResponse> {
        public GetGPidResponseAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, GetGPidResponse.class);
        }

        @Override
        public int encodedSize(GetGPidResponse value) {
            // Must match encode byte for byte; a string costs a key byte, a length varint and its
            // UTF-8 bytes, so address abc adds 1+1+3=5.
            return INT64.encodedSizeWithTag(1, value.gPid)
                    + STRING.encodedSizeWithTag(2, value.connServerAddr)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GetGPidResponse value) throws IOException {
            INT64.encodeWithTag(writer, 1, value.gPid);
            STRING.encodeWithTag(writer, 2, value.connServerAddr);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GetGPidResponse decode(ProtoReader reader) throws IOException {
            Long gPid = null;
            String connServerAddr = null;
            // The token must go back to endMessage after the loop so the reader can close this
            // message's bounds.
            long token = reader.beginMessage();
            Buffer unknownBuffer = null;
            ProtoWriter unknownFieldsWriter = null;
            // Loops until nextTag returns -1; a repeated tag overwrites, so the last value read
            // wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        gPid = INT64.decode(reader);
                        break;
                    case 2: {
                        connServerAddr = STRING.decode(reader);
                        break;
                    }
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
            // The helper is given both values with their names so it can report which one is
            // missing; the throw then ends the branch whatever it does.
            if ((gPid == null) || (connServerAddr == null)) {
                Internal.missingRequiredFields(gPid, "GPid", connServerAddr, "ConnServerAddr");
                throw null;
            }
            return new GetGPidResponse(
                    gPid,
                    connServerAddr,
                    unknownBuffer != null ? unknownBuffer.clone().readByteString() : ByteString.EMPTY);
        }
    }
}
