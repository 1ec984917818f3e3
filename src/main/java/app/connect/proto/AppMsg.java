/*
 * Defines a protobuf message that carries an app id, a message id and a byte payload, and reads
 * and writes it through the Wire library. The nested Adapter is the codec: encodedSize and encode
 * write fields 1, 2 and 3 in that order, then any unknown fields. decode rebuilds an instance from
 * a reader and keeps unknown tags as raw bytes. Instances are made only through the constructor,
 * because newBuilder is not supported.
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

public final class AppMsg extends Message {
    private static final long serialVersionUID = 0L;
    /**
     * Shared codec; PushMsg also uses it to size, write and read each of its nested entries.
     */
    public static final ProtoAdapter<AppMsg> ADAPTER = new Adapter();
    public final Integer appId;
    public final ByteString data;
    public final Integer msgId;

    public static final class Adapter extends ProtoAdapter {
        public Adapter() {
            super(FieldEncoding.LENGTH_DELIMITED, AppMsg.class);
        }

        @Override
        public int encodedSize(Object obj) {
            AppMsg appMsg = (AppMsg) obj;
            // Must agree byte for byte with encode. For example, appId 5 and msgId 9 take 2 bytes
            // each (1 tag byte plus 1 varint byte), and a 3-byte data takes 5 (tag, length,
            // bytes), so the total is 9 plus any unknown bytes.
            return (ProtoAdapter.INT32.encodedSizeWithTag(1, appMsg.appId) + (ProtoAdapter.INT32.encodedSizeWithTag(2, appMsg.msgId) + ProtoAdapter.BYTES.encodedSizeWithTag(3, appMsg.data))) + appMsg.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Object obj) throws IOException {
            AppMsg appMsg = (AppMsg) obj;
            ProtoAdapter.INT32.encodeWithTag(writer, 1, appMsg.appId);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, appMsg.msgId);
            ProtoAdapter.BYTES.encodeWithTag(writer, 3, appMsg.data);
            // Unknown fields are written back raw after the known ones, so a message that is
            // decoded and then encoded again keeps fields this class does not model.
            writer.writeBytes(appMsg.unknownFields());
        }

        @Override
        public Object decode(ProtoReader reader) throws IOException {
            Integer appId = null;
            Integer msgId = null;
            ByteString data = null;
            Buffer buffer = null;
            ProtoWriter writer = null;
            // The token from beginMessage must be passed back to endMessage so the reader ends
            // this message at the right nested boundary.
            long token = reader.beginMessage();
            int tag = reader.nextTag();
            while (tag != -1) {
                // If a tag repeats, each assignment overwrites the last, so the last value read
                // wins.
                if (tag == 1) {
                    appId = ProtoAdapter.INT32.decode(reader);
                } else if (tag == 2) {
                    msgId = ProtoAdapter.INT32.decode(reader);
                } else if (tag == 3) {
                    data = ProtoAdapter.BYTES.decode(reader);
                } else {
                    // Unknown tags are kept as unknown fields.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                    // The buffer is created only when the first unknown tag appears, so messages
                    // with only known tags allocate nothing.
                    if (writer == null) {
                        buffer = new Buffer();
                        writer = new ProtoWriter(buffer);
                    }
                    try {
                        ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(writer, tag, value);
                    } catch (IOException e) {
                        // The writer targets an in-memory buffer, so no IOException is expected
                        // here; one would signal a broken state rather than bad input.
                        throw new AssertionError();
                    }
                }
                tag = reader.nextTag();
            }
            reader.endMessage(token);
            // All three fields are required; if any is absent, no AppMsg is built and the missing
            // fields are reported by name.
            if (appId == null || msgId == null || data == null) {
                Internal.missingRequiredFields(appId, "Appid", msgId, "Msgid", data, "Data");
                throw null;
            }
            // With no unknown tags, the message gets ByteString.EMPTY as its unknown fields.
            return new AppMsg(appId, msgId, data, buffer != null ? buffer.clone().readByteString() : ByteString.EMPTY);
        }
    }

    public AppMsg(Integer appId, Integer msgId, ByteString data, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.appId = appId;
        this.msgId = msgId;
        this.data = data;
    }

    @Override
    public Message.Builder newBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AppMsg)) {
            return false;
        }
        AppMsg appMsg = (AppMsg) obj;
        // Unknown fields count toward equality, so two messages with the same known fields but
        // different extra bytes are not equal.
        return unknownFields().equals(appMsg.unknownFields()) && this.appId.equals(appMsg.appId) && this.msgId.equals(appMsg.msgId) && this.data.equals(appMsg.data);
    }

    @Override
    public int hashCode() {
        // Caches the hash in the inherited field, where 0 means not yet computed; a result that
        // happens to be 0 is recomputed on each call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        i = (((((unknownFields().hashCode() * 37) + this.appId.hashCode()) * 37) + this.msgId.hashCode()) * 37) + this.data.hashCode();
        this.hashCode = i;
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", Appid=");
        builder.append(this.appId);
        builder.append(", Msgid=");
        builder.append(this.msgId);
        builder.append(", Data=");
        builder.append(this.data);
        // Replaces the leading ", " with the prefix, e.g. appId 1, msgId 2 yields
        // "MsgType{Appid=1, Msgid=2, Data=[...]}".
        return builder.replace(0, 2, "MsgType{").append('}').toString();
    }
}
