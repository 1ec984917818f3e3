package signin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in providers' own account servers (Garena app, Facebook, VK, LINE, Google,
 * Twitter): the user signed in on the device (setting `signin.user`, default one user) and the
 * tokens each provider issued to whom, which the connect server checks when it exchanges them.
 */
public final class Accounts {
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    /** The user the sign-in screens sign in. */
    public static String user() {
        return System.getProperty("signin.user", "player1");
    }

    /** A new token of the provider for the signed-in user. */
    public static String issue(String provider) {
        StringBuilder token = new StringBuilder(provider).append('-');
        for (int i = 0; i < 16; i++) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        issued.put(provider + ":" + token, user());
        return token.toString();
    }

    /** Whose token it is, or null when the provider never issued it. */
    public static String userOf(String provider, String token) {
        return token == null ? null : issued.get(provider + ":" + token);
    }
}
