package app.wechat.channel;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's message arguments: what is sent to which activity of which app.
 */
public class SendArgs {
    public Bundle bundle;
    public String content;
    public String targetPackage;
    public String targetClass;
}
