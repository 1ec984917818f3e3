/*
 * Mirrors the private session preferences file into a map; load replaces the map's content with a
 * fresh snapshot.
 */
package com.auth.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's persisted session values, read into memory by load().
 */
public class SessionStorage {
    public final SharedPreferences prefs;
    public final Map<String, Object> values = new HashMap<>();

    public SessionStorage(Context context) {
        this.prefs = context.getSharedPreferences("com.ixtefen.msdk.session", Context.MODE_PRIVATE);
    }

    public void load() {
        // Clearing first drops keys removed from the file since the previous load.
        values.clear();
        values.putAll(prefs.getAll());
    }
}
