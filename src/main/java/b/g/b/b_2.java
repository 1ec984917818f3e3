package b.g.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import app.auth.Config;
import app.auth.log.Logger;
import app.net.ApiClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's own bag of static helpers (the compiler merged them into one class).
 */
public final class b_2 {
    /** The part of a guest file's name that ties it to this app: "guest." and the package name. */
    public static StringBuilder u(Context context) {
        return new StringBuilder("guest.").append(context.getPackageName());
    }

    /** One column of one document as text, or the default when it is missing or the query fails. */
    public static String Q(Context context, Uri uri, String column, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error("query %s failed: %s", uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultValue;
    }

    /** The application's manifest meta-data. */
    public static Bundle w(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Trades a Facebook access token for a connect token: the server's answer (open_id,
     * access_token, expiry_time, platform, or error), null when the server could not be reached.
     */
    public static JSONObject r(String fbToken, String redirectUri, String appId, String appKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put("facebook_access_token", fbToken);
        params.put("redirect_uri", redirectUri);
        params.put("client_id", appId);
        params.put("client_secret", appKey);
        return ApiClient.getInstance().post(Config.getBaseUrl() + "/oauth/token/facebook/exchange", params);
    }
}
