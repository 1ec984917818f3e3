package app.net.socket;

import java.io.IOException;
import java.io.InputStream;

public class InputReader
{
    /** Input stream of the socket. */
    public final InputStream inputStream;

    public InputReader(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public final byte[] readFully(int length) throws IOException
    {
        // Read an exact number of bytes from the InputStream; null if a read returns nothing.

        byte[] data = new byte[length];
        int readLength = 0;

        while (true)
        {
            int bytesRead = inputStream.read(data, readLength, length);

            if (bytesRead <= 0)
            {
                return null;
            }

            if (bytesRead >= length)
            {
                break;
            }

            readLength += bytesRead;
            length -= bytesRead;
        }

        return data;
    }
}
