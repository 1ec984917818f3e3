/*
 * Network exception with a fixed message for failed socket writes.
 */
package app.net.socket.error;

public class SocketWriteException extends NetworkException
{
    public SocketWriteException(Exception e)
    {
        super(e, "Unable to send data on TCP Socket.");
    }
}
