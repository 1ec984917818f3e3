package app.push.handler;

public abstract class MessageHandler {
    public abstract void handle(byte[] data, int offset, int length);

}
