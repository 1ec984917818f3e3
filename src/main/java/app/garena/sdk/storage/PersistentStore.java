package app.garena.sdk.storage;

import java.util.Map;

/**
 * A key-value store of the guest account: its uid and password.
 */
public abstract class PersistentStore {
    public abstract void remove(String key);

    public abstract Map<String, String> getAllData();

    public abstract void saveAccount(long userId, String password);

    public abstract void saveAll(Map<String, String> data);

    public String getUidKey() {
        return "uid";
    }

    public String getPasswordKey() {
        return "password";
    }
}
