/*
 * Network exception with a fixed message for failed connection attempts.
 */
package app.net.socket.error;

public class ConnectionFailedException extends NetworkException
{
    public ConnectionFailedException(Exception e)
    {
        super(e, "Unable to connect to the server.");
    }
}
