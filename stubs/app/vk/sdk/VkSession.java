package app.vk.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Stand-in for the VK SDK's session holder: its main-thread handler and the scopes asked for. */
public class VkSession {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static volatile List<String> scopes;
}
