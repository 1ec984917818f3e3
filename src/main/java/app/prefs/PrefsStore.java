/*
 * A lazily created single store over the private SERVICE_PREF shared preferences, reading and
 * writing string values.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import push.service.PushService;

public final class PrefsStore {
    public static PrefsStore instance;

    public static PrefsStore getInstance() {

        if (instance == null) {
            // The store is built from PushService.appContext on first use, so that context must be
            // set before then.
            instance = new PrefsStore(PushService.appContext);
        }

        return instance;
    }

    public SharedPreferences prefs;

    public PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences("SERVICE_PREF", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored by the time putString returns.
        edit.commit();
    }
}
