/*
 * Base for handlers that process a slice of a byte array, given as an offset and a length.
 */
package app.push.handler;

import java.io.IOException;

public abstract class MessageHandler {
    public abstract void handle(byte[] data, int offset, int length) throws IOException;

}
