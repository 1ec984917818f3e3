/*
 * Models a protobuf message with one required int64 field at tag 1, read and written through the
 * Wire library. The shared adapter does the work: encodedSize and encode write the field and then
 * any retained unknown bytes, and decode reads tags until the message ends, sets aside
 * unrecognised ones and rejects input that lacks tag 1. Instances are immutable and made only by
 * the constructor, since newBuilder is unsupported; equality and the cached hash cover both the
 * field and the unknown bytes.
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

public final class ConnectRequest extends Message {
    /**
     * One adapter serves every instance, and passing it to super lets the Message base encode
     * through it.
     */
    public static final ProtoAdapter<ConnectRequest> ADAPTER = new ConnectRequestAdapter();

    private static final long serialVersionUID = 0L;

    public final Long gPid;

    public ConnectRequest(Long gPid, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gPid = gPid;
    }

    @Override
    public Message.Builder newBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ConnectRequest)) return false;
        ConnectRequest other = (ConnectRequest) o;
        // gPid is compared without a null check, so this expects it set, as decode guarantees.
        return unknownFields().equals(other.unknownFields())
                && gPid.equals(other.gPid);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with zero meaning not yet computed; with
        // unknown-field hash h and gPid 5 the result is h*37+5.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + gPid.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", GPid=");
        builder.append(gPid);
        // The replace swaps the leading comma and space for the class prefix, so gPid 7 prints as
        // ConnectRequest{GPid=7}.
        return builder.replace(0, 2, "ConnectRequest{").append('}').toString();
    }

    public static final class ConnectRequestAdapter extends ProtoAdapter<ConnectRequest> {
        public ConnectRequestAdapter() {
            // Length-delimited because a message nested inside another is written as a
            // length-prefixed run of bytes.
            super(FieldEncoding.LENGTH_DELIMITED, ConnectRequest.class);
        }

        @Override
        public int encodedSize(ConnectRequest value) {
            // Must count exactly the bytes encode writes: a one-byte key plus the varint, so gPid
            // 300 costs 1+2=3 bytes, while any negative int64 takes ten varint bytes.
            return INT64.encodedSizeWithTag(1, value.gPid)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ConnectRequest value) throws IOException {
            INT64.encodeWithTag(writer, 1, value.gPid);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ConnectRequest decode(ProtoReader reader) throws IOException {
            Long gPid = null;
            // The token must go back to endMessage after the loop so the reader can close this
            // message's bounds.
            long token = reader.beginMessage();
            Buffer unknownBuffer = null;
            ProtoWriter unknownFieldsWriter = null;
            // nextTag returns -1 at the end of the message; a repeated tag 1 overwrites, so the
            // last value wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        gPid = INT64.decode(reader);
                        break;
                    default:
                        // unknown fields are kept so they are written back unchanged
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        // Created only on the first unknown field; messages without any get
                        // ByteString.EMPTY.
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
            // The throw ends this branch whatever the helper does, so no instance is ever built
            // without tag 1.
            if(gPid == null){
                Internal.missingRequiredFields(gPid, "GPid");
                throw null;
            }

            return new ConnectRequest(
                    gPid,
                    unknownBuffer != null ? unknownBuffer.clone().readByteString() : ByteString.EMPTY);
        }
    }
}
