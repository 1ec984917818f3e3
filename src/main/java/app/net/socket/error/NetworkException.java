/*
 * Base checked exception that keeps the cause but returns its own fixed description from
 * getMessage instead of the cause's text.
 */
package app.net.socket.error;

public class NetworkException extends Exception
{
    /** Message returned by {@link #getMessage()}. */
    public final String detailMessage;

    public NetworkException(Exception e, String detailMessage)
    {
        super(e);

        this.detailMessage = detailMessage;
    }

    @Override
    public String getMessage()
    {
        return detailMessage;
    }
}
