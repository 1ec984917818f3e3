/*
 * Gives subclasses a preferences handle opened from AppConfig.context at construction; without a
 * context it stays null.
 */
package app.garena.sdk.storage;

import android.content.SharedPreferences;

import app.auth.AppConfig;

public abstract class PrefsBase {
    public SharedPreferences prefs;

    public PrefsBase() {
        if (this.prefs == null && AppConfig.context != null) {
            this.prefs = AppConfig.context.getSharedPreferences("", 0);
        }
    }
}
