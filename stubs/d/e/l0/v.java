package d.e.l0;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * Stand-in for the Facebook SDK's LoginManager (obfuscated name): it tells read from publish
 * permissions, takes the sign-in screen's result (the token becomes the current one) and logs a
 * finished login.
 */
public class v {
    private static final v instance = new v();

    public static v a() {
        return instance;
    }

    /** Whether a permission asks to publish or manage. */
    public static boolean b(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || "ads_management".equals(permission) || "create_event".equals(permission) || "rsvp_event".equals(permission));
    }

    public void c(Activity activity, o.e_2.b_2 code, Map<String, String> loggingExtras, Exception error, boolean wasLoginActivityTried, o.d_2 request) {
        System.out.println("facebook: login " + code + (error != null ? " " + error.getMessage() : ""));
    }

    /** The sign-in screen's result: RESULT_OK with a token, RESULT_CANCELED, or an error message. */
    boolean d(int resultCode, Intent data, d.e.g_2<x> callback) {
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            d.e.a_2 accessToken = new d.e.a_2(token, data.getLongExtra("expires_at", 0));
            d.e.a_2.e(accessToken);
            if (callback != null) {
                callback.onSuccess(new x(accessToken));
            }
        } else if (resultCode == Activity.RESULT_CANCELED && (data == null || !data.hasExtra("error"))) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (callback != null) {
            callback.onError(new app.login.auth.exception.AuthorizationException(data == null ? "unknown" : data.getStringExtra("error")));
        }
        return true;
    }
}
