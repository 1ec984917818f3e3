/*
 * Models a protobuf message with a required int64 sign at tag 1 and an optional int64 oldId at tag
 * 2, read and written through its Wire adapter. Encoding writes sign, then oldId only when
 * present, then the retained unknown bytes; decoding collects both tags, keeps any other tag in a
 * side buffer and rejects input with no sign. Instances are immutable and made only through the
 * constructor, since newBuilder is unsupported, and equality and the cached hash treat a missing
 * oldId as a value of its own.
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

public final class GetGPidRequest extends Message {
    public static final ProtoAdapter<GetGPidRequest> ADAPTER = new GetGPidRequestAdapter();

    private static final long serialVersionUID = 0L;

    public final Long sign;

    public final Long oldId;

    public GetGPidRequest(Long sign, Long oldId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.sign = sign;
        this.oldId = oldId;
    }

    @Override
    public Message.Builder newBuilder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetGPidRequest)) return false;
        GetGPidRequest other = (GetGPidRequest) o;
        // sign is compared without a null check; for oldId the == test catches the same reference
        // or two nulls, and equals then compares values.
        return unknownFields().equals(other.unknownFields())
                && sign.equals(other.sign)
                && (oldId == other.oldId || (oldId != null && oldId.equals(other.oldId)));
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + sign.hashCode();
            // An absent oldId adds 0, so sign 3 with no oldId and unknown-field hash h gives
            // (h*37+3)*37 = h*1369+111.
            result = result * 37 + (oldId != null ? oldId.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(", Sign=");
        builder.append(sign);
        // oldId is printed only when set: sign 3 alone gives GetGPidRequest{Sign=3}, and with
        // oldId 9 it gives GetGPidRequest{Sign=3, OldId=9}.
        if (oldId != null) builder.append(", OldId=").append(oldId);
        return builder.replace(0, 2, "GetGPidRequest{").append('}').toString();
    }

    public static final class GetGPidRequestAdapter extends ProtoAdapter<GetGPidRequest> {
        public GetGPidRequestAdapter() {
            // Length-delimited because a nested message is written as a length-prefixed run of
            // bytes.
            super(FieldEncoding.LENGTH_DELIMITED, GetGPidRequest.class);
        }

        @Override
        public int encodedSize(GetGPidRequest value) {
            // Each term mirrors one write in encode; an absent oldId adds nothing, so sign 1 alone
            // costs two bytes, one for the key and one for the value.
            return INT64.encodedSizeWithTag(1, value.sign)
                    + (value.oldId != null ? INT64.encodedSizeWithTag(2, value.oldId) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GetGPidRequest value) throws IOException {
            INT64.encodeWithTag(writer, 1, value.sign);
            // Skipping a null oldId leaves tag 2 off the wire, and decode then reads it back as
            // null.
            if (value.oldId != null) INT64.encodeWithTag(writer, 2, value.oldId);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GetGPidRequest decode(ProtoReader reader) throws IOException {
            Long sign = null;
            Long oldId = null;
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
                        sign = INT64.decode(reader);
                        break;
                    case 2: {
                        oldId = INT64.decode(reader);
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
            // Only sign is required and a missing oldId stays null; the throw ends the branch
            // whatever the helper does.
            if (sign == null) {
                Internal.missingRequiredFields(sign, "Sign");
                throw null;
            }
            return new GetGPidRequest(
                    sign,
                    oldId,
                    unknownBuffer != null ? unknownBuffer.clone().readByteString() : ByteString.EMPTY);
        }
    }
}
