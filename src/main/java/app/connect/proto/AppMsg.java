package app.connect.proto;

import app.lang.text.builder.StringBuilders;
import app.protobuf.runtime.MessageAdapter;
import app.protobuf.runtime.ProtoInput;
import app.protobuf.runtime.ProtoMessage;
import app.protobuf.runtime.ProtoOutput;
import app.support.data.proto.internal.ProtoInternals;
import bytes.Bytes;
import bytes.DataBuffer;
import app.enums.EnumLookups;

import java.io.IOException;

public final class AppMsg extends ProtoMessage {
    private static final long serialVersionUID = 0L;
    public static final MessageAdapter<AppMsg> ADAPTER = new Adapter();
    public final Integer appId;
    public final Bytes data;
    public final Integer msgId;

    static {
        Bytes empty = Bytes.EMPTY;
    }

    public static final class Adapter extends MessageAdapter {
        public Adapter() {
            super(3, AppMsg.class);
        }

        @Override
        public int encodedSize(Object obj) {
            AppMsg appMsg = (AppMsg) obj;
            return (MessageAdapter.INTEGER.encodedSizeWithTag(1, appMsg.appId) + (MessageAdapter.INTEGER.encodedSizeWithTag(2, appMsg.msgId) + MessageAdapter.BYTES.encodedSizeWithTag(3, appMsg.data))) + appMsg.unknownFields().size();
        }

        @Override
        public void encode(ProtoOutput writer, Object obj) {
            AppMsg appMsg = (AppMsg) obj;
            MessageAdapter.INTEGER.encodeWithTag(writer, 1, appMsg.appId);
            MessageAdapter.INTEGER.encodeWithTag(writer, 2, appMsg.msgId);
            MessageAdapter.BYTES.encodeWithTag(writer, 3, appMsg.data);
            writer.sink.write(appMsg.unknownFields());
        }

        @Override
        public Object decode(ProtoInput reader) {
            Integer num = null;
            Integer num2 = null;
            Bytes data = null;
            DataBuffer buffer = null;
            ProtoOutput writer = null;
            long token = reader.beginMessage();
            int tag = reader.nextTag();
            while (tag != -1) {
                if (tag == 1) {
                    num = MessageAdapter.INTEGER.decode(reader);
                } else if (tag == 2) {
                    num2 = MessageAdapter.INTEGER.decode(reader);
                } else if (tag == 3) {
                    data = MessageAdapter.BYTES.decode(reader);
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
            if (num == null || num2 == null || data == null) {
                ProtoInternals.missingRequiredFields(num, "Appid", num2, "Msgid", data, "Data");
                throw null;
            }
            return new AppMsg(num, num2, data, buffer != null ? buffer.clone().readBytes() : Bytes.EMPTY);
        }
    }

    public AppMsg(Integer num, Integer num2, Bytes data, Bytes unknownFields) {
        super(ADAPTER, unknownFields);
        this.appId = num;
        this.msgId = num2;
        this.data = data;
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
        return unknownFields().equals(appMsg.unknownFields()) && this.appId.equals(appMsg.appId) && this.msgId.equals(appMsg.msgId) && this.data.equals(appMsg.data);
    }

    @Override
    public int hashCode() {
        int i = this.cachedHashCode;
        if (i != 0) {
            return i;
        }
        i = (((((unknownFields().hashCode() * 37) + this.appId.hashCode()) * 37) + this.msgId.hashCode()) * 37) + this.data.hashCode();
        this.cachedHashCode = i;
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringBuilders.startingWith(", Appid=");
        builder.append(this.appId);
        builder.append(", Msgid=");
        builder.append(this.msgId);
        builder.append(", Data=");
        builder.append(this.data);
        return builder.replace(0, 2, "MsgType{").append('}').toString();
    }
}
