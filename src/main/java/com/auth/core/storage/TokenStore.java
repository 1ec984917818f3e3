package com.auth.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.log.Logger;
import app.auth.token.TokenData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one TokenData in SharedPreferences. A null name is the default store that autoLogin
 * reads; any other name is a store of its own, such as the bind store.
 */
public class TokenStore {
    private static final String KEY = "token";
    public final SharedPreferences prefs;

    public TokenStore(Context context, String name) {
        this.prefs = context.getSharedPreferences(name == null ? "com.ixtefen.msdk.token" : name, Context.MODE_PRIVATE);
    }

    public TokenData loadToken() {
        String saved = prefs.getString(KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            return TokenData.fromJson(new JSONObject(saved));
        } catch (JSONException e) {
            Logger.logError(e);
            return null;
        }
    }

    public void saveToken(TokenData tokenData) {
        try {
            prefs.edit().putString(KEY, tokenData.toJson().toString()).commit();
        } catch (JSONException e) {
            Logger.logError(e);
        }
    }

    public void clear() {
        prefs.edit().remove(KEY).commit();
    }
}
