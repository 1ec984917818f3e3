package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the login code.
 */
public final class Helpers {
    /** The device's country code in lower case, or null when the network does not tell it. */
    public static String getRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = tm == null ? null : tm.getNetworkCountryIso();
        return TextUtils.isEmpty(region) ? null : region.toLowerCase();
    }

    /** The JSON object in the text, or null when it is none. */
    public static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Each app keeps its guest account under an account type of its own. */
    public static String getAccountTypeSuffix(Context context) {
        return "." + context.getPackageName();
    }
}
