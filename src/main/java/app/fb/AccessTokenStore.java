package app.fb;

import android.content.Context;
import android.content.SharedPreferences;

import app.fb.internal.SdkInitializer;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenStore {
    /**
     * These names must stay unchanged, or tokens cached earlier can no longer be found.
     */
    static final String SHARED_PREFERENCES_NAME =
            "com.facebook.AccessTokenManager.SharedPreferences";

    static final String CACHED_ACCESS_TOKEN_KEY =
            "com.facebook.AccessTokenManager.CachedAccessToken";

    public final SharedPreferences prefs;
    public final TokenSerializer serializer;

    public AccessTokenStore() {
        // The SDK must be initialized first, because applicationContext is read right after.
        SdkInitializer.ensureInitialized();
        SharedPreferences sharedPreferences = FacebookSdk.applicationContext.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        TokenSerializer tokenSerializer = new TokenSerializer();
        this.prefs = sharedPreferences;
        this.serializer = tokenSerializer;
    }


    public void saveToken(AccessToken accessToken) {
        // A null token is rejected before anything is written.
        SdkInitializer.notNull(accessToken, "accessToken");
        try {
            JSONObject jsonObject = accessToken.toJson();
            // apply() writes asynchronously. If toJson fails, the token cached earlier is kept
            // unchanged.
            prefs.edit().putString(CACHED_ACCESS_TOKEN_KEY, jsonObject.toString()).apply();
        } catch (JSONException jsonException) {
            // ignore
        }
    }

    public static class TokenSerializer {
    }
}
