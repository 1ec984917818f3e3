/*
 * Saves an access token as a JSON string in private shared preferences under a fixed key. The
 * constructor calls b0.e() before reading the context from m.i and opening the preferences file.
 * saveToken checks its argument with b0.c, serializes it with toJson and stores it; if
 * serialization throws JSONException, nothing is written.
 */
package app.fb;

import android.content.Context;
import android.content.SharedPreferences;

import d.e.a_2;
import d.e.k0.b0;
import d.e.m;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenStore {
    static final String SHARED_PREFERENCES_NAME =
            "com.facebook.AccessTokenManager.SharedPreferences";

    static final String CACHED_ACCESS_TOKEN_KEY =
            "com.facebook.AccessTokenManager.CachedAccessToken";

    public final SharedPreferences prefs;
    public final TokenSerializer serializer;

    public AccessTokenStore() {
        b0.e();
        this.prefs = m.i.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.serializer = new TokenSerializer();
    }


    public void saveToken(a_2 accessToken) {
        b0.c(accessToken, "accessToken");
        try {
            JSONObject jsonObject = accessToken.toJson();
            // apply() commits the edit to memory at once and writes it to disk in the background,
            // so saveToken returns before the file is updated.
            prefs.edit().putString(CACHED_ACCESS_TOKEN_KEY, jsonObject.toString()).apply();
        } catch (JSONException jsonException) {
            // ignore
        }
    }

    public static class TokenSerializer {
    }
}
