package app.auth;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.auth.tracking.SessionTracker;
import app.auth.errors.SdkException;
import app.auth.device.DeviceInfo;
import app.util.SdkUtils;
import d.l.a.f_2;

public class SessionHolder {
    public static volatile Activity currentActivity = null;
    public static String deviceType = "0";
    public static volatile SessionTracker sessionTracker;

    /**
     * Uses the current session's appId first, then the activity's. Throws SdkException when
     * neither exists.
     */
    public static Integer getCurrentSessionId() {
        if (AppConfig.getCurrentSession() != null) {
            return AppConfig.getCurrentSession().appId;
        }
        if (currentActivity != null) {
            return SdkUtils.getAppId(currentActivity);
        }
        throw new SdkException("Please initialize the session before continuing");
    }

    /**
     * A null activity throws at getApplicationContext.
     */
    public static void initialize(Activity activity) {
        currentActivity = activity;
        Context context = activity.getApplicationContext();
        AppConfig.initContext(context);
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            // PHONE_TYPE_NONE means no phone radio, and the device is treated as a tablet.
            if (tm.getPhoneType() == 0) {
                DeviceInfo.deviceType = "tablet";
            }
        }
        int product = SdkUtils.getProductId(context);
        // -1 means no product id, so f_2.a is skipped.
        if (product != -1) {
            f_2.a(context, product, null);
        }
        // The tracker is created and started only once and reused on later calls.
        if (sessionTracker == null) {
            sessionTracker = new SessionTracker(currentActivity.getApplicationContext());
            sessionTracker.start();
        }
    }

    /**
     * This uses AppConfig.applicationContext and leaves currentActivity untouched.
     */
    public static void openSession(AppConfig session) {
        Context context = AppConfig.applicationContext;
        int product = SdkUtils.getProductId(context);
        if (product != -1) {
            f_2.a(context, product, null);
        }
        AppConfig.setCurrentSession(session);
        if (sessionTracker == null) {
            sessionTracker = new SessionTracker(AppConfig.applicationContext);
            sessionTracker.start();
        }
    }
}
