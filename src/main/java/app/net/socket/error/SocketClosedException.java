/*
 * Network exception with a fixed message for an unexpectedly closed socket.
 */
package app.net.socket.error;

public class SocketClosedException extends NetworkException
{
    public SocketClosedException(Exception e)
    {
        super(e, "TCP Socket connection was unexpectedly closed.");
    }
}
