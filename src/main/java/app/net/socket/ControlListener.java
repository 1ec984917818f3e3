/*
 * Commands that open one of three server connections or send requests.
 */
package app.net.socket;

import app.connection.Request;

public interface ControlListener
{
    void connectRegional();
    void connectAddress();
    void connectFallback();

    void writePacket(Request request);
}
