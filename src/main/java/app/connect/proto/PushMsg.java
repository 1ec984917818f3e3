/*
 * Defines a protobuf message that holds a required 64-bit id and a repeated list of nested AppMsg
 * entries, with a Wire codec. Encoding writes field 1 and then each list entry under tag 2 through
 * AppMsg.ADAPTER. Decoding appends one decoded AppMsg for each tag-2 occurrence and keeps unknown
 * tags as raw bytes. The list is stored as an immutable copy.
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

public final class PushMsg extends Message {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<PushMsg> ADAPTER = new Adapter();
    public final Long gpId;
    public final List<AppMsg> msgs;

    public static final class Adapter extends ProtoAdapter {
        public Adapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PushMsg.class);
        }

        @Override
        public int encodedSize(Object obj) {
            PushMsg pushMsg = (PushMsg) obj;
            // The repeated adapter sums the sizes of all entries, each written under its own tag
            // 2; an empty list adds nothing.
            return (ProtoAdapter.INT64.encodedSizeWithTag(1, pushMsg.gpId) + AppMsg.ADAPTER.asRepeated().encodedSizeWithTag(2, pushMsg.msgs)) + pushMsg.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Object obj) throws IOException {
            PushMsg pushMsg = (PushMsg) obj;
            ProtoAdapter.INT64.encodeWithTag(writer, 1, pushMsg.gpId);
            // Entries are written in list order, so decoding restores the same order.
            AppMsg.ADAPTER.asRepeated().encodeWithTag(writer, 2, pushMsg.msgs);
            writer.writeBytes(pushMsg.unknownFields());
        }

        @Override
        public Object decode(ProtoReader reader) throws IOException {
            // Starts as a mutable list because entries are added one at a time as tag 2 recurs.
            List msgs = Internal.newMutableList();
            Buffer buffer = null;
            Long gpId = null;
            ProtoWriter writer = null;
            long token = reader.beginMessage();
            int tag = reader.nextTag();
            while (tag != -1) {
                if (tag == 1) {
                    gpId = ProtoAdapter.INT64.decode(reader);
                } else if (tag == 2) {
                    // Each entry is decoded with AppMsg's own required-field check, so a single
                    // incomplete nested entry fails the whole PushMsg.
                    msgs.add(AppMsg.ADAPTER.decode(reader));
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
            // Only gpId is required; a message with no tag-2 entries decodes to an empty list.
            if (gpId != null) {
                return new PushMsg(gpId, msgs, buffer != null ? buffer.clone().readByteString() : ByteString.EMPTY);
            }
            Internal.missingRequiredFields(gpId, "GPid");
            throw null;
        }
    }

    public PushMsg(Long gpId, List<AppMsg> msgs, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gpId = gpId;
        // Stored as an immutable copy, so later changes to the caller's list do not show in the
        // message.
        this.msgs = Internal.immutableCopyOf("Msg", msgs);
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
        if (!(obj instanceof PushMsg)) {
            return false;
        }
        PushMsg pushMsg = (PushMsg) obj;
        // Lists are compared element by element in order, using AppMsg.equals.
        return unknownFields().equals(pushMsg.unknownFields()) && this.gpId.equals(pushMsg.gpId) && this.msgs.equals(pushMsg.msgs);
    }

    @Override
    public int hashCode() {
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Same caching rule as in AppMsg: a stored 0 means not yet computed.
        i = (((unknownFields().hashCode() * 37) + this.gpId.hashCode()) * 37) + this.msgs.hashCode();
        this.hashCode = i;
        return i;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", GPid=");
        builder.append(this.gpId);
        // An empty list is left out, e.g. gpId 7 with no entries yields "PushMsg{GPid=7}".
        if (!this.msgs.isEmpty()) {
            builder.append(", Msg=");
            builder.append(this.msgs);
        }
        return builder.replace(0, 2, "PushMsg{").append('}').toString();
    }
}
