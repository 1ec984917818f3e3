/*
 * Wraps one TCP client socket to a fixed host and port, and gives each instance a session number
 * from a counter shared by all instances. connect closes any earlier socket first, then opens a
 * new one with Nagle disabled and keep-alive on, and marks the connection active. close cancels
 * any attached TimeoutTimer, marks the connection inactive, and closes the socket and both
 * streams. isClosed reports the state that these two methods set.
 */
package app.connection;

import app.net.socket.error.ConnectionFailedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection {
    private static final int STATE_ACTIVE = 0;
    private static final int STATE_INACTIVE = 1;
    /**
     * The counter is incremented before use, so the first connection gets session 1.
     */
    private static int sessions;

    public final String host;
    public final int port;
    public final int type;

    public Socket socket;
    public OutputStream output;
    public InputStream input;

    public TimeoutTimer timer;

    public boolean active = true;

    /**
     * The field starts at 0, which equals STATE_ACTIVE, so isClosed returns false before connect
     * has run.
     */
    public int state;
    public int sessionId = -1;

    public SocketConnection(String host, int port, int type) {
        this.host = host;
        this.port = port;
        this.type = type;
        this.sessionId = ++sessions;
    }

    public void connect() throws ConnectionFailedException {
        // Releasing any earlier socket and timer here lets connect be called again to reconnect.
        close();
        try {
            this.socket = new Socket(this.host, this.port);
            this.socket.setTcpNoDelay(true);
            this.socket.setKeepAlive(true);
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.output.flush();
            this.state = STATE_ACTIVE;
        } catch (IOException e) {
            // Closes whatever was opened before the failure, then rethrows the error wrapped.
            close();
            throw new ConnectionFailedException(e);
        }
    }

    public void close() {
        TimeoutTimer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        this.state = STATE_INACTIVE;
        Socket currentSocket = this.socket;
        if (currentSocket != null) {
            try {
                currentSocket.close();
            } catch (IOException ignored) {
            }
        }
        InputStream inputStream = this.input;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        OutputStream outputStream = this.output;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isClosed() {
        return this.state == STATE_INACTIVE;
    }
}
