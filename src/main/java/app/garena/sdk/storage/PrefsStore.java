/*
 * Wraps a private SharedPreferences file. getAllData copies every entry into a new string map, and
 * saveAll writes a map's entries as strings in one batched edit.
 */
package app.garena.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A SharedPreferences file of string entries.
 */
public class PrefsStore {
    public final SharedPreferences preferences;

    public PrefsStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Map<String, String> getAllData() {
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // String.valueOf turns a non-string stored value, such as an int or boolean, into its
            // text form.
            data.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return data;
    }

    public void saveAll(Map<String, String> data) {
        SharedPreferences.Editor edit = preferences.edit();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getAllData right after already sees the new values.
        edit.apply();
    }
}
