package support.common.util;

import android.content.Context;

/**
 * Argument checks and the VK app id that the app's integer resource com_vk_sdk_AppId gives.
 */
public final class PlayServicesUtil {
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** -1 when the app has no VK app id. */
    public static int getVkAppId(Context context) {
        int id = context == null ? 0 : context.getResources().getIdentifier("com_vk_sdk_AppId", "integer", context.getPackageName());
        return id == 0 ? -1 : context.getResources().getInteger(id);
    }
}
