/*
 * Defines a protobuf acknowledgement that holds a required message id and a repeated list of
 * 32-bit values named failList, with a Wire codec. The codec writes field 1, then each list value
 * under its own tag 2, then any unknown fields; decoding mirrors this, appending one value for
 * each tag-2 occurrence. The structure and the handling of unknown fields match PushMsg, with
 * integers in place of nested messages.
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
import java.util.Collections;
import java.util.List;

public final class PushMsgAck extends Message {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<PushMsgAck> ADAPTER = new Adapter();
    public final Integer msgId;
    public final List<Integer> failList;

    public static final class Adapter extends ProtoAdapter {
        public Adapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PushMsgAck.class);
        }

        @Override
        public int encodedSize(Object obj) {
            PushMsgAck pushMsgAck = (PushMsgAck) obj;
            // The repeated INT32 adapter is not packed: each value carries its own tag. For
            // example, msgId 3 with failList [4, 5] is 2 + 2 + 2 = 6 bytes.
            return (ProtoAdapter.INT32.encodedSizeWithTag(1, pushMsgAck.msgId) + ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(2, pushMsgAck.failList)) + pushMsgAck.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Object obj) throws IOException {
            PushMsgAck pushMsgAck = (PushMsgAck) obj;
            ProtoAdapter.INT32.encodeWithTag(writer, 1, pushMsgAck.msgId);
            // Values go out in list order, each as a separate tag-2 field.
            ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 2, pushMsgAck.failList);
            writer.writeBytes(pushMsgAck.unknownFields());
        }

        @Override
        public Object decode(ProtoReader reader) throws IOException {
            // Collects values in arrival order; duplicates are kept, not merged.
            List failList = Internal.newMutableList();
            Buffer buffer = null;
            Integer msgId = null;
            ProtoWriter writer = null;
            long token = reader.beginMessage();
            int tag = reader.nextTag();
            while (tag != -1) {
                if (tag == 1) {
                    msgId = ProtoAdapter.INT32.decode(reader);
                } else if (tag == 2) {
                    // A single value is read for each tag-2 key, matching the unpacked form that
                    // encode writes.
                    failList.add(ProtoAdapter.INT32.decode(reader));
                } else {
                    // Unknown tags are kept as unknown fields.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                    if (writer == null) {
                        buffer = new Buffer();
                        writer = new ProtoWriter(buffer);
                    }
                    try {
                        ((ProtoAdapter) fieldEncoding.rawProtoAdapter()).encodeWithTag(writer, tag, value);
                    } catch (IOException e) {
                        throw new AssertionError();
                    }
                }
                tag = reader.nextTag();
            }
            reader.endMessage(token);
            // msgId is the only required field; an empty failList is valid.
            if (msgId != null) {
                return new PushMsgAck(msgId, failList, buffer != null ? buffer.clone().readByteString() : ByteString.EMPTY);
            }
            Internal.missingRequiredFields(msgId, "Msgid");
            throw null;
        }
    }

    public PushMsgAck(Integer msgId, List<Integer> failList, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgId = msgId;
        // Immutable copy, as with PushMsg.msgs.
        this.failList = Internal.immutableCopyOf("FailList", failList);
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
        if (!(obj instanceof PushMsgAck)) {
            return false;
        }
        PushMsgAck pushMsgAck = (PushMsgAck) obj;
        // Equality includes unknown fields and compares failList by order and value.
        return unknownFields().equals(pushMsgAck.unknownFields()) && this.msgId.equals(pushMsgAck.msgId) && this.failList.equals(pushMsgAck.failList);
    }

    @Override
    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Cached in the inherited hashCode field; 0 means not yet computed.
        i = (((unknownFields().hashCode() * 37) + this.msgId.hashCode()) * 37) + this.failList.hashCode();
        this.hashCode = i;
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", Msgid=");
        builder.append(this.msgId);
        // For example, msgId 3 and failList [4, 5] prints "PushMsgAck{Msgid=3, FailList=[4, 5]}",
        // and an empty list prints only "PushMsgAck{Msgid=3}".
        if (!this.failList.isEmpty()) {
            builder.append(", FailList=");
            builder.append(this.failList);
        }
        return builder.replace(0, 2, "PushMsgAck{").append('}').toString();
    }
}
