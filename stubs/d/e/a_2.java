package d.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's AccessToken under its obfuscated name: the token string (j), its
 * expiry, and the current token of the process.
 */
public class a_2 {
    private static volatile a_2 current;
    public final String j;
    public final long expiresAt;

    public a_2(String token, long expiresAt) {
        this.j = token;
        this.expiresAt = expiresAt;
    }

    public static a_2 b() {
        return current;
    }

    public static boolean c() {
        return current != null && !current.d();
    }

    public static void e(a_2 token) {
        current = token;
    }

    public boolean d() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("token", j).put("expires_at", expiresAt);
    }
}
