package app.connect.proto;

import app.common.internal.checks.required.FieldChecks;
import app.protocol.runtime.MessageReader;
import app.protocol.runtime.MessageWriter;
import app.protocol.runtime.ProtoCodec;
import app.protocol.runtime.ProtoMessage;
import app.text.TextUtils2;
import app.enums.EnumLookups;
import buffers.Bytes;
import buffers.BytesBuffer;

import java.io.IOException;

/**
 * Both gPid (tag 1) and connServerAddr (tag 2) are required.
 */
public final class GetGPidResponse extends ProtoMessage {
    public static final ProtoCodec<GetGPidResponse> ADAPTER = new GetGPidResponseAdapter();

    private static final long serialVersionUID = 0L;

    public final Long gPid;

    public final String connServerAddr;

    public GetGPidResponse(Long gPid, String connServerAddr, Bytes unknownFields) {
        super(ADAPTER, unknownFields);
        this.gPid = gPid;
        this.connServerAddr = connServerAddr;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof GetGPidResponse)) return false;
        GetGPidResponse other = (GetGPidResponse) o;
        // Needs both fields non-null. decode ensures it; the constructor does not.
        return unknownFields().equals(other.unknownFields())
                && gPid.equals(other.gPid)
                && connServerAddr.equals(other.connServerAddr);
    }

    @Override
    public int hashCode() {
        int result = cachedHashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + gPid.hashCode();
            // Fields are folded in tag order with multiplier 37; equal messages give equal hashes.
            result = result * 37 + connServerAddr.hashCode();
            cachedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = TextUtils2.newBuilder(", GPid=");
        builder.append(gPid);
        builder.append(", ConnServerAddr=").append(connServerAddr);
        // For example, gPid 5 and connServerAddr "x" give "GetGPidResponse{GPid=5,
        // ConnServerAddr=x}".
        return builder.replace(0, 2, "GetGPidResponse{").append('}').toString();
    }

    public static final class GetGPidResponseAdapter extends ProtoCodec<GetGPidResponse> {
        public GetGPidResponseAdapter() {
            super(3, GetGPidResponse.class);
        }

        @Override
        public int encodedSize(GetGPidResponse value) {
            // Must match encode: both tags always, plus the kept unknown bytes.
            return LONG.encodedSizeWithTag(1, value.gPid)
                    + STRING.encodedSizeWithTag(2, value.connServerAddr)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(MessageWriter writer, GetGPidResponse value) {
            // Written in tag order, and unknown fields always last.
            LONG.encodeWithTag(writer, 1, value.gPid);
            STRING.encodeWithTag(writer, 2, value.connServerAddr);
            writer.sink.write(value.unknownFields());
        }

        @Override
        public GetGPidResponse decode(MessageReader reader) {
            Long gPid = null;
            String connServerAddr = null;
            long token = reader.beginMessage();
            BytesBuffer unknownBuffer = null;
            MessageWriter unknownFieldsWriter = null;
            // nextTag gives -1 at the end of this message. A repeated tag keeps its last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        gPid = LONG.decode(reader);
                        break;
                    case 2: {
                        connServerAddr = STRING.decode(reader);
                        break;
                    }
                    default:
                        // unknown fields are kept so they are written back unchanged
                        int fieldEncoding = reader.fieldEncoding;
                        // The field's wire encoding picks the codec used both to read the value
                        // and to rewrite it under its tag.
                        Object value = EnumLookups.getEventType(fieldEncoding).decode(reader);
                        // Created only on the first unknown field; otherwise Bytes.EMPTY is used.
                        if (unknownFieldsWriter == null) {
                            unknownBuffer = new BytesBuffer();
                            unknownFieldsWriter = new MessageWriter(unknownBuffer);
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            EnumLookups.getEventType(fieldEncoding).encodeWithTag(unknownFieldsWriter, tag, value);
                        } catch (IOException e) {
                            throw new AssertionError();
                        }
                }
            }
            reader.endMessage(token);
            // Fails if either field is missing. Both name and value pairs are passed so whichever
            // is null can be reported.
            if ((gPid == null) || (connServerAddr == null)) {
                FieldChecks.missingRequired(gPid, "GPid", connServerAddr, "ConnServerAddr");
                throw null;
            }
            return new GetGPidResponse(
                    gPid,
                    connServerAddr,
                    unknownBuffer != null ? unknownBuffer.clone().readBytes() : Bytes.EMPTY);
        }
    }
}
