package app.connect.proto;

import app.lang.text.builder.StringBuilders;
import app.protobuf.runtime.MessageAdapter;
import app.protobuf.runtime.ProtoInput;
import app.protobuf.runtime.ProtoMessage;
import app.protobuf.runtime.ProtoOutput;
import app.protobuf.runtime.internal.LazyCopyList;
import app.support.data.proto.internal.ProtoInternals;
import bytes.Bytes;
import bytes.DataBuffer;
import app.enums.EnumLookups;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public final class PushMsgAck extends ProtoMessage {
    private static final long serialVersionUID = 0L;
    public static final MessageAdapter<PushMsgAck> ADAPTER = new Adapter();
    public final Integer msgId;
    public final List<Integer> failList;

    public static final class Adapter extends MessageAdapter {
        public Adapter() {
            super(3, PushMsgAck.class);
        }

        @Override
        public int encodedSize(Object obj) {
            PushMsgAck pushMsgAck = (PushMsgAck) obj;
            return (MessageAdapter.INTEGER.encodedSizeWithTag(1, pushMsgAck.msgId) + MessageAdapter.INTEGER.asRepeated().encodedSizeWithTag(2, pushMsgAck.failList)) + pushMsgAck.unknownFields().size();
        }

        @Override
        public void encode(ProtoOutput writer, Object obj) {
            PushMsgAck pushMsgAck = (PushMsgAck) obj;
            MessageAdapter.INTEGER.encodeWithTag(writer, 1, pushMsgAck.msgId);
            MessageAdapter.INTEGER.asRepeated().encodeWithTag(writer, 2, pushMsgAck.failList);
            writer.sink.write(pushMsgAck.unknownFields());
        }

        @Override
        public Object decode(ProtoInput reader) {
            List list = new LazyCopyList(Collections.emptyList());
            DataBuffer buffer = null;
            Integer num = null;
            ProtoOutput writer = null;
            long token = reader.beginMessage();
            int tag = reader.nextTag();
            while (tag != -1) {
                if (tag == 1) {
                    num = MessageAdapter.INTEGER.decode(reader);
                } else if (tag == 2) {
                    list.add(MessageAdapter.INTEGER.decode(reader));
                } else {
                    // Unknown tags are kept as unknown fields.
                    int fieldEncoding = reader.fieldEncoding;
                    Object value = EnumLookups.getEventType(fieldEncoding).decode(reader);
                    if (writer == null) {
                        buffer = new DataBuffer();
                        writer = new ProtoOutput(buffer);
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        EnumLookups.getEventType(fieldEncoding).encodeWithTag(writer, tag, value);
                    } catch (IOException e) {
                        throw new AssertionError();
                    }
                }
                tag = reader.nextTag();
            }
            reader.endMessage(token);
            if (num != null) {
                return new PushMsgAck(num, list, buffer != null ? buffer.clone().readBytes() : Bytes.EMPTY);
            }
            ProtoInternals.missingRequiredFields(num, "Msgid");
            throw null;
        }
    }

    public PushMsgAck(Integer num, List<Integer> list, Bytes unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgId = num;
        this.failList = ProtoInternals.immutableCopyOf("FailList", list);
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
        return unknownFields().equals(pushMsgAck.unknownFields()) && this.msgId.equals(pushMsgAck.msgId) && this.failList.equals(pushMsgAck.failList);
    }

    @Override
    public int hashCode() {
        int i = this.cachedHashCode;
        if (i != 0) {
            return i;
        }
        i = (((unknownFields().hashCode() * 37) + this.msgId.hashCode()) * 37) + this.failList.hashCode();
        this.cachedHashCode = i;
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.startingWith(", Msgid=");
        builder.append(this.msgId);
        if (!this.failList.isEmpty()) {
            builder.append(", FailList=");
            builder.append(this.failList);
        }
        return builder.replace(0, 2, "PushMsgAck{").append('}').toString();
    }
}
