/*
 * Process-wide cache backed by one preferences file. clearIfExpired wipes the file and the
 * in-memory fields once the stored creation time is older than the environment's window.
 * getCommitCache serves a set of strings parsed from a JSON array in that file and keeps it in
 * memory.
 */
package app.garena.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.auth.Config;
import app.auth.log.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PayCache {
    public static volatile PayCache instance;
    public long createdTime;
    public Set<String> commitCache;
    public SharedPreferences prefs;

    public static boolean clearIfExpired(Context context) {
        long now = System.currentTimeMillis();
        long createdAt = getInstance(context).createdTime;
        // A zero creation time is loaded from TIME_CREATED; if that key is absent it stays 0, so
        // now minus 0 exceeds either window and the cache is cleared.
        if (createdAt <= 0) {
            getInstance(context).createdTime = getInstance(context).prefs.getLong("TIME_CREATED", 0);
            createdAt = getInstance(context).createdTime;
        }
        // Windows in milliseconds: 10 minutes in the test environment, 7 days otherwise.
        long expireTime = Config.envMode == Config.Env.TESTCONNECT ? 600000L : 604800000L;
        boolean expired = (now - createdAt > expireTime);
        if (expired) {
            // reset cache.
            getInstance(context).createdTime = 0;
            getInstance(context).commitCache = null;
            SharedPreferences.Editor edit = getInstance(context).prefs.edit();
            edit.clear();
            edit.apply();
        }
        return expired;
    }

    public PayCache(Context context) {
        this.prefs = context.getSharedPreferences("com.ixtefen.android.msdk.PayCachePreference", 0);
    }

    public static Set<String> getCommitCache(Context context) {
        // Only a non-empty memory copy is returned directly; an empty set is re-read from
        // preferences on each call.
        if (getInstance(context).commitCache != null && !getInstance(context).commitCache.isEmpty()) {
            return getInstance(context).commitCache;
        }
        String cacheString = getInstance(context).prefs.getString("COMMIT_CACHE", "[]");
        JSONArray payArray = null;
        try {
            // Malformed stored text is logged and yields an empty set.
            payArray = new JSONArray(cacheString);
        } catch (JSONException e) {
            Logger.log(e);
        }
        Set<String> result = new HashSet<>();
        if (payArray != null) {
            for (int i = 0; i < payArray.length(); i++) {
                result.add(String.valueOf(payArray.optString(i)));
            }
        }
        getInstance(context).commitCache = result;
        return result;
    }

    /**
     * Only the first call uses its context, to open the preferences file; later calls return that
     * instance whatever context they pass.
     */
    public static PayCache getInstance(Context context) {
        if (instance == null) {
            synchronized (PayCache.class) {
                if (instance == null) {
                    instance = new PayCache(context);
                }
            }
        }
        return instance;
    }
}
