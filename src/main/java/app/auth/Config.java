/*
 * Holds process-wide connection settings as mutable statics and builds the service base URL. The
 * URL comes from the first available of an override system property, the test environment, the
 * active session's host and the device region.
 */
package app.auth;

import android.text.TextUtils;

import app.util.Helpers;

import java.util.ArrayList;
import java.util.List;

public class Config {

    public static Integer portLogin = 56221;
    public static Integer portPay = 56227;
    public static Integer portAccount = 56228;
    public static Integer portSocial = 56229;
    public static Integer portProfile = 56230;
    public static Integer portShare = 56231;
    public static Integer portStatus = 56300;

    public interface Env {
        Integer TESTCONNECT = 2;
    }

    public static final List<String> hosts = new ArrayList<>();
    public static int envMode = Env.TESTCONNECT;
    /**
     * Evaluated once when the class loads, from envMode's initial value, so with the default mode
     * it is false and later changes to envMode do not update it.
     */
    public static boolean isProduction = Config.envMode != Env.TESTCONNECT;
    public static boolean debugMode;

    public static String getBaseUrl() {
        String configured = System.getProperty("connect.baseUrl");
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        if (envMode == Env.TESTCONNECT) {
            return "https://testconnect.example";
        }
        String host = null;
        AppConfig appConfig = AppConfig.getActiveSession();
        if (appConfig != null) {
            host = appConfig.host;
        }
        // The device region is used only when the session gave no host and a context exists; if
        // neither yields a host, the default domain is returned.
        if (TextUtils.isEmpty(host) && AppConfig.context != null) {
            host = Helpers.getRegion(AppConfig.context);
        }
        if (TextUtils.isEmpty(host)) {
            return "https://connect.example";
        }
        // A non-empty host becomes the leading label of the production domain.
        return String.format("https://%s.connect.example", host);
    }
}
