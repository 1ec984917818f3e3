package app.net.socket;

import java.util.HashMap;

import app.push.handler.MessageHandler;

/**
 * A global registry of {@link MessageHandler} objects keyed by id.
 */
public final class RequestRegistry
{
    public static HashMap<Integer, MessageHandler> handlers = new HashMap<>();
}
