/*
 * Holds one payload under an id, with a 60000 ms timeout value that is switched off by default.
 */
package app.connection;

public class Request {
    public byte[] payload;
    public int requestId;
    public int timeoutMillis = 60000;
    public boolean hasTimeout = false;

    public Request(int command, byte[] bytes) {
        this.requestId = command;
        this.payload = bytes;
    }
}
