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

public final class PushMsg extends ProtoMessage {
    private static final long serialVersionUID = 0L;
    public static final MessageAdapter<PushMsg> ADAPTER = new Adapter();
    public final Long gpId;
    public final List<AppMsg> msgs;

    public static final class Adapter extends MessageAdapter {
        public Adapter() {
            super(3, PushMsg.class);
        }

        @Override
        public int encodedSize(Object obj) {
            PushMsg pushMsg = (PushMsg) obj;
            return (MessageAdapter.LONG.encodedSizeWithTag(1, pushMsg.gpId) + AppMsg.ADAPTER.asRepeated().encodedSizeWithTag(2, pushMsg.msgs)) + pushMsg.unknownFields().size();
        }

        @Override
        public void encode(ProtoOutput writer, Object obj) {
            PushMsg pushMsg = (PushMsg) obj;
            MessageAdapter.LONG.encodeWithTag(writer, 1, pushMsg.gpId);
            AppMsg.ADAPTER.asRepeated().encodeWithTag(writer, 2, pushMsg.msgs);
            writer.sink.write(pushMsg.unknownFields());
        }

        @Override
        public Object decode(ProtoInput reader) {
            List list = new LazyCopyList(Collections.emptyList());
            DataBuffer buffer = null;
            Long l = null;
            ProtoOutput writer = null;
            long token = reader.beginMessage();
            int tag = reader.nextTag();
            while (tag != -1) {
                if (tag == 1) {
                    l = MessageAdapter.LONG.decode(reader);
                } else if (tag == 2) {
                    list.add(AppMsg.ADAPTER.decode(reader));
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
            if (l != null) {
                return new PushMsg(l, list, buffer != null ? buffer.clone().readBytes() : Bytes.EMPTY);
            }
            ProtoInternals.missingRequiredFields(l, "GPid");
            throw null;
        }
    }

    public PushMsg(Long l, List<AppMsg> list, Bytes unknownFields) {
        super(ADAPTER, unknownFields);
        this.gpId = l;
        this.msgs = ProtoInternals.immutableCopyOf("Msg", list);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PushMsg)) {
            return false;
        }
        PushMsg pushMsg = (PushMsg) obj;
        return unknownFields().equals(pushMsg.unknownFields()) && this.gpId.equals(pushMsg.gpId) && this.msgs.equals(pushMsg.msgs);
    }

    @Override
    public int hashCode() {
        int i = this.cachedHashCode;
        if (i != 0) {
            return i;
        }
        i = (((unknownFields().hashCode() * 37) + this.gpId.hashCode()) * 37) + this.msgs.hashCode();
        this.cachedHashCode = i;
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.startingWith(", GPid=");
        builder.append(this.gpId);
        if (!this.msgs.isEmpty()) {
            builder.append(", Msg=");
            builder.append(this.msgs);
        }
        return builder.replace(0, 2, "PushMsg{").append('}').toString();
    }
}
