// Stand-in for the outside push server (region, authentication and notification servers) on 127.0.0.1.
// Frames: uint32 LE length (type byte + payload), type byte, protobuf payload. Requests it answers:
// 19 (region lookup) -> 20 GetRegionResponse; 16 GetGPidRequest -> 17 GetGPidResponse, both on the
// one-shot "regional" port; on the kept "link" port: 1 ConnectRequest opens the link, the host pushes
// 18 PushMsg, the client answers 3 PushMsgAck. It prints what it receives.
package server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.connect.proto.AppMsg;
import app.connect.proto.ConnectRequest;
import app.connect.proto.GetGPidRequest;
import app.connect.proto.GetGPidResponse;
import app.connect.proto.GetRegionResponse;
import app.connect.proto.PushMsg;
import app.connect.proto.PushMsgAck;
import okio.ByteString;

public class PushServer implements Closeable {
    /** A kept link of one client. */
    public static final class Link {
        public final Socket socket;
        public final long gPid;

        Link(Socket socket, long gPid) {
            this.socket = socket;
            this.gPid = gPid;
        }
    }

    public final ServerSocket regional;
    public final ServerSocket notification;
    /** Received frames, as "type:detail", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** msgIds of the acks received. */
    public final List<Integer> acks = new CopyOnWriteArrayList<>();
    public final List<Link> links = new CopyOnWriteArrayList<>();
    private final Map<Long, Long> gPidBySign = new HashMap<>();
    private long nextGPid = 123456789L;
    private volatile boolean closed;

    public PushServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        regional = new ServerSocket(0, 50, loopback);
        notification = new ServerSocket(0, 50, loopback);
        accept(regional, this::serveRegional);
        accept(notification, this::serveLink);
    }

    public String regionalAddress() {
        return "127.0.0.1:" + regional.getLocalPort();
    }

    public String linkAddress() {
        return "127.0.0.1:" + notification.getLocalPort();
    }

    private interface Serve {
        void serve(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Serve serve) {
        Thread t = new Thread(() -> {
            while (!closed) {
                try {
                    Socket socket = server.accept();
                    Thread s = new Thread(() -> {
                        try {
                            serve.serve(socket);
                        } catch (IOException ignored) {
                        }
                    }, "push-server-conn");
                    s.setDaemon(true);
                    s.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-server-accept");
        t.setDaemon(true);
        t.start();
    }

    private void serveRegional(Socket socket) throws IOException {
        try (Socket s = socket) {
            Frame frame = readFrame(s.getInputStream());
            if (frame == null) {
                return;
            }
            if (frame.type == 19) {
                log("19 region request");
                writeFrame(s.getOutputStream(), 20,
                        GetRegionResponse.ADAPTER.encode(new GetRegionResponse(regionalAddress(), ByteString.EMPTY)));
            } else if (frame.type == 16) {
                GetGPidRequest request = GetGPidRequest.ADAPTER.decode(frame.payload);
                long gPid;
                synchronized (this) {
                    Long known = gPidBySign.get(request.sign);
                    gPid = known != null ? known : nextGPid++;
                    gPidBySign.put(request.sign, gPid);
                }
                log("16 " + request + " -> gPid " + gPid);
                writeFrame(s.getOutputStream(), 17,
                        GetGPidResponse.ADAPTER.encode(new GetGPidResponse(gPid, linkAddress(), ByteString.EMPTY)));
            } else {
                log(frame.type + " unexpected on the regional port");
            }
        }
    }

    private void serveLink(Socket socket) throws IOException {
        Link link = null;
        try (Socket s = socket) {
            for (Frame frame; (frame = readFrame(s.getInputStream())) != null; ) {
                if (frame.type == 1 && link == null) {
                    ConnectRequest request = ConnectRequest.ADAPTER.decode(frame.payload);
                    boolean known;
                    synchronized (this) {
                        known = gPidBySign.containsValue(request.gPid);
                    }
                    log("1 " + request + (known ? "" : " unknown gPid, closing"));
                    if (!known) {
                        return;
                    }
                    link = new Link(s, request.gPid);
                    links.add(link);
                } else if (frame.type == 3 && link != null) {
                    PushMsgAck ack = PushMsgAck.ADAPTER.decode(frame.payload);
                    log("3 " + ack);
                    acks.add(ack.msgId);
                } else {
                    log(frame.type + " unexpected on the link");
                }
            }
            log("link closed by the client");
        } finally {
            if (link != null) {
                links.remove(link);
            }
        }
    }

    /** Pushes one message to every open link. Returns the number of links it went to. */
    public int push(int appId, int msgId, String data) throws IOException {
        int sent = 0;
        for (Link link : links) {
            AppMsg msg = new AppMsg(appId, msgId, ByteString.encodeUtf8(data), ByteString.EMPTY);
            writeFrame(link.socket.getOutputStream(), 18, PushMsg.ADAPTER.encode(
                    new PushMsg(link.gPid, Collections.singletonList(msg), ByteString.EMPTY)));
            sent++;
        }
        return sent;
    }

    /** Revokes every gPid: tells each link gPid 0, and the next authentication gets a new gPid. */
    public int sendGpidZero() throws IOException {
        synchronized (this) {
            gPidBySign.clear();
        }
        int sent = 0;
        for (Link link : links) {
            writeFrame(link.socket.getOutputStream(), 17,
                    GetGPidResponse.ADAPTER.encode(new GetGPidResponse(0L, linkAddress(), ByteString.EMPTY)));
            sent++;
        }
        return sent;
    }

    /** Drops every open link. */
    public int dropLinks() throws IOException {
        List<Link> open = new ArrayList<>(links);
        for (Link link : open) {
            link.socket.close();
            links.remove(link);
        }
        return open.size();
    }

    private void log(String line) {
        received.add(line);
        System.out.println("[push-server] received " + line);
    }

    @Override
    public void close() throws IOException {
        closed = true;
        regional.close();
        notification.close();
        dropLinks();
    }

    public static final class Frame {
        public final int type;
        public final byte[] payload;

        Frame(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /** Reads one frame; null at the end of the stream. */
    public static Frame readFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int b0 = data.read();
        if (b0 < 0) {
            return null;
        }
        byte[] rest = new byte[3];
        data.readFully(rest);
        int length = b0 | (rest[0] & 0xFF) << 8 | (rest[1] & 0xFF) << 16 | (rest[2] & 0xFF) << 24;
        if (length < 1) {
            throw new IOException("bad frame length " + length);
        }
        int type = data.readUnsignedByte();
        byte[] payload = new byte[length - 1];
        data.readFully(payload);
        return new Frame(type, payload);
    }

    public static void writeFrame(OutputStream out, int type, byte[] payload) throws IOException {
        int length = payload.length + 1;
        ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 5);
        frame.write(length);
        frame.write(length >> 8);
        frame.write(length >> 16);
        frame.write(length >> 24);
        frame.write(type);
        frame.write(payload);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }
}
