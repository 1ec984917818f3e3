/*
 * Pins the byte form of the push protocol messages. It decodes a captured push message and encodes
 * an ack. It also checks that an unset optional field is left out, and that unknown fields of each
 * wire type survive a decode and re-encode.
 */
package app.connect.proto;

import static org.junit.Assert.assertEquals;

import java.util.List;

import okio.ByteString;
import org.junit.Test;

/** The messages' wire form on Wire 2.2.0. */
public class ProtoCodecTest {
    @Test
    public void pushMessageAndAckMatchTheWireForm() throws Exception {
        PushMsg msg = PushMsg.ADAPTER.decode(ByteString.decodeHex(
                "08959aef3a1210082a10071a0a7b2274223a226869227d").toByteArray());
        // The fields that other code reads are checked here: gpId, and then app id, message id and
        // UTF-8 data of the first app message.
        assertEquals(Long.valueOf(123456789L), msg.gpId);
        AppMsg app = msg.msgs.get(0);
        assertEquals(List.of(42, 7, "{\"t\":\"hi\"}"), List.of(app.appId, app.msgId, app.data.utf8()));
        PushMsgAck ack = new PushMsgAck(7, List.of(), ByteString.EMPTY);
        assertEquals("0807", ByteString.of(PushMsgAck.ADAPTER.encode(ack)).hex());
    }

    @Test
    public void optionalOldIdIsWrittenOnlyWhenSet() {
        // A null old id adds no bytes; PushConnection relies on this when no positive id is
        // stored.
        assertEquals("0807", ByteString.of(GetGPidRequest.ADAPTER.encode(
                new GetGPidRequest(7L, null, ByteString.EMPTY))).hex());
        assertEquals("08071003", ByteString.of(GetGPidRequest.ADAPTER.encode(
                new GetGPidRequest(7L, 3L, ByteString.EMPTY))).hex());
    }

    @Test
    public void unknownFieldsOfEveryEncodingAreKeptAndWrittenAfterKnownOnes() throws Exception {
        // tag 3 varint, tag 4 fixed32, tag 5 fixed64, tag 6 bytes, then the known tag 1.
        String unknown = "1807" + "2501020304" + "290102030405060708" + "3203616263";
        ConnectRequest request = ConnectRequest.ADAPTER.decode(ByteString.decodeHex(unknown + "0805").toByteArray());
        assertEquals(Long.valueOf(5), request.gPid);
        // Unknown fields come back after the known one, so the re-encoded bytes differ in order
        // from the input.
        assertEquals("0805" + unknown, ByteString.of(ConnectRequest.ADAPTER.encode(request)).hex());
        // The same holds for a string field: the input puts the unknown field first, and the
        // expected output puts the region first.
        GetRegionResponse region = GetRegionResponse.ADAPTER.decode(ByteString.decodeHex("2a036162630a0161").toByteArray());
        assertEquals("0a01612a03616263", ByteString.of(GetRegionResponse.ADAPTER.encode(region)).hex());
    }
}
