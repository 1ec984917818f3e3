/*
 * Keeps process-wide static state for the auth layer: the current activity, one SessionTracker and
 * session storage. getCurrentAppId works only once a session is active or initialize has stored an
 * activity; openSession installs a session using AppConfig's stored context instead. Both entry
 * points start the tracker only if none exists yet, and both set up VK when an app id is
 * configured.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.auth.tracking.SessionTracker;
import app.auth.errors.SdkException;
import app.auth.device.DeviceInfo;
import app.util.SdkUtils;
import com.auth.core.storage.SessionStorage;
import com.social.sdk.VkSessionState;
import support.common.util.PlayServicesUtil;

public class SessionHolder {
    public static volatile Activity currentActivity = null;
    public static String appId = "0";
    public static volatile SessionTracker sessionTracker;
    public static SessionStorage sessionStorage;

    /**
     * Prefers the active session's appId, falls back to the id read from the stored activity, and
     * throws SdkException when neither exists.
     */
    public static Integer getCurrentAppId() {
        if (AppConfig.getActiveSession() != null) {
            return AppConfig.getActiveSession().appId;
        }
        if (currentActivity != null) {
            return SdkUtils.getAppId(currentActivity);
        }
        throw new SdkException("Please initialize the session before continuing");
    }

    public static void initialize(Activity activity) {
        currentActivity = activity;
        Context context = activity.getApplicationContext();
        AppConfig.initContext(context);
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, meaning no telephony radio, which
            // is taken to mean a tablet.
            if (tm.getPhoneType() == 0) {
                DeviceInfo.deviceType = "tablet";
            }
        }
        int vkAppId = PlayServicesUtil.getVkAppId(context);
        // -1 means no VK app id, so VK is not initialised.
        if (vkAppId != -1) {
            VkSessionState.initialize(context, vkAppId, null);
        }
        // Created once; later initialize calls keep the running tracker even when given a
        // different activity.
        if (sessionTracker == null) {
            sessionTracker = new SessionTracker(currentActivity.getApplicationContext());
            sessionTracker.start();
        }
    }

    /**
     * This uses AppConfig.context and leaves currentActivity untouched.
     */
    public static void openSession(AppConfig session) {
        Context context = AppConfig.context;
        int vkAppId = PlayServicesUtil.getVkAppId(context);
        if (vkAppId != -1) {
            VkSessionState.initialize(context, vkAppId, null);
        }
        AppConfig.setSession(session);
        if (sessionTracker == null) {
            sessionTracker = new SessionTracker(AppConfig.context);
            sessionTracker.start();
        }
    }
}
