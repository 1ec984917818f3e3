package app.garena.sdk.storage;

import java.util.Map;

/**
 * A key-value store of the guest account: its uid (the "expiry" key) and password (the "token" key).
 */
public abstract class PersistentStore {
    public abstract void remove(String key);

    public abstract Map<String, String> getAllData();

    public abstract void saveToken(long expiryTime, String token);

    public abstract void saveAll(Map<String, String> data);

    public String getExpiryKey() {
        return "uid";
    }

    public String getTokenKey() {
        return "password";
    }
}
