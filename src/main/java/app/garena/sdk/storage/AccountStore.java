package app.garena.sdk.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import app.auth.AppConfig;
import app.auth.log.Logger;
import app.util.Helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the expiry and token in two places, the user data of an AccountManager account and a
 * fallback preferences file, and reconciles the two on every read.
 */
public class AccountStore extends PersistentStore {
    /**
     * The fixed prefix plus a per-app suffix. findAccount and every account created here use this
     * type.
     */
    public static final String accountType = "com.ixtefen.msdk" + Helpers.getAccountTypeSuffix(AppConfig.context);
    public static volatile AccountStore instance = null;
    public final AccountManager accountManager = AccountManager.get(AppConfig.context);
    public final PrefsStore fallbackStore = new PrefsStore(AppConfig.context, "com.ixtefen.msdk.persist.fallback");

    @Override
    public void remove(String key) {
        SharedPreferences.Editor edit = this.fallbackStore.preferences.edit();
        edit.remove(key);
        edit.apply();
        Account account = findAccount();
        if (account != null) {
            this.accountManager.setUserData(account, key, null);
        }
    }

    @Override
    public Map<String, String> getAllData() {
        Map<String, String> fallbackData = this.fallbackStore.getAllData();
        String expiryKey = getExpiryKey();
        String tokenKey = getTokenKey();
        String fallbackExpiry = fallbackData.get(expiryKey);
        String fallbackToken = fallbackData.get(tokenKey);
        HashMap<String, String> freshFallback = new HashMap<>();
        if (!TextUtils.isEmpty(fallbackExpiry) && !TextUtils.isEmpty(fallbackToken)) {
            freshFallback.put(expiryKey, fallbackExpiry);
            freshFallback.put(tokenKey, fallbackToken);
        }
        Map<String, String> accountData = readAccountData();
        String accountExpiry = accountData.get(getExpiryKey());
        String restoredExpiry = freshFallback.get(getExpiryKey());
        long accountExpiryTime = 0;
        long restoredExpiryTime = 0;
        // Stored expiries must be decimal longs. Anything else makes Long.parseLong throw out of
        // this method.
        if (accountExpiry != null) {
            accountExpiryTime = Long.parseLong(accountExpiry);
        }
        if (restoredExpiry != null) {
            restoredExpiryTime = Long.parseLong(restoredExpiry);
        }
        // changedFields holds the account's value for keys where the two stores differ. newFields
        // holds fallback keys the account lacks. restoredFields holds account keys the fallback
        // lacks.
        HashMap<String, String> changedFields = new HashMap<>();
        HashMap<String, String> newFields = new HashMap<>();
        HashMap<String, String> restoredFields = new HashMap<>();

        // Restore account manager data.
        for (Map.Entry<String, String> entry : accountData.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                if (!freshFallback.containsKey(entry.getKey()))
                    restoredFields.put(entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, String> entry : freshFallback.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                if (!accountData.containsKey(entry.getKey())) {
                    newFields.put(entry.getKey(), entry.getValue());
                } else if (!entry.getValue().equals(accountData.get(entry.getKey()))) {
                    changedFields.put(entry.getKey(), accountData.get(entry.getKey()));
                }
            }
        }
        freshFallback.putAll(restoredFields);

        // With a positive account expiry, the account wins and its differing values overwrite the
        // fallback. Without one, the fallback values win and are written to the account.
        if (accountExpiryTime > 0) {
            if (!changedFields.isEmpty() || !restoredFields.isEmpty()) {
                // first update from account manager so that newer account manager's entry gets updated into fallback.
                freshFallback.putAll(changedFields);
                this.fallbackStore.saveAll(freshFallback);
            }
            if (!newFields.isEmpty()) {
                // restore fallback entry to account manager.
                writeAccountData(freshFallback);
            }
        } else {
            if (!changedFields.isEmpty() || !newFields.isEmpty()) {
                // restore fallback entry to account manager.
                writeAccountData(freshFallback);
            }
            if (!restoredFields.isEmpty()) {
                this.fallbackStore.saveAll(freshFallback);
            }
        }
        return freshFallback;
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            synchronized (AccountStore.class) {
                if (instance == null) {
                    instance = new AccountStore();
                }
            }
        }
        return instance;
    }

    @Override
    public void saveToken(long expiryTime, String token) {
        try {
            Account account = findAccount();
            boolean hasAccount = (account != null && accountType.equals(account.type));
            if (hasAccount) {
                this.accountManager.setUserData(account, getExpiryKey(), String.valueOf(expiryTime));
                this.accountManager.setUserData(account, getTokenKey(), token);
                return;
            }
            String expiryKey = getExpiryKey();
            String tokenKey = getTokenKey();
            String expiry = String.valueOf(expiryTime);
            Account acct = new Account(expiry, accountType);
            Bundle bundle = new Bundle();
            bundle.putString(expiryKey, expiry);
            bundle.putString(tokenKey, token);
            this.accountManager.addAccountExplicitly(acct, token, bundle);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void saveAll(Map<String, String> data) {
        // The fallback is written first so that getAllData sees the new values. The caller's
        // entries are then reapplied so they win over merged account values.
        this.fallbackStore.saveAll(data);
        Map<String, String> freshData = getAllData();
        for (String key : data.keySet()) {
            freshData.put(key, data.get(key));
        }
        writeAccountData(freshData);
    }

    public final Account findAccount() {
        Account[] result = this.accountManager.getAccountsByType(accountType);
        // Only the first account of this type is used. Returns null when none exists.
        if (result.length > 0) {
            return result[0];
        }
        return null;
    }

    public final Map<String, String> readAccountData() {
        Map<String, String> data = new HashMap<>();
        Account account = findAccount();
        if (account != null && accountType.equals(account.type)) {
            String expiryKey = getExpiryKey();
            String tokenKey = getTokenKey();
            String expiry = this.accountManager.getUserData(account, expiryKey);
            String token = this.accountManager.getUserData(account, tokenKey);
            if (!TextUtils.isEmpty(expiry) && !TextUtils.isEmpty(token)) {
                data.put(expiryKey, expiry);
                data.put(tokenKey, token);
            }
        }
        return data;
    }

    public final void writeAccountData(Map<String, String> data) {
        try {
            Account account = findAccount();
            boolean hasAccount = (account != null && accountType.equals(account.type));
            String expiry = null;
            String token = null;
            if (hasAccount && data.entrySet() != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    this.accountManager.setUserData(account, entry.getKey(), entry.getValue());
                }
            } else if (data.containsKey(getExpiryKey())) {
                expiry = data.get(getExpiryKey());
                String tokenKey = getTokenKey();
                if (data.containsKey(tokenKey)) {
                    token = data.get(tokenKey);
                }
                Account acct = new Account(expiry, accountType);
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> e : data.entrySet()) {
                    bundle.putString(e.getKey(), e.getValue());
                }
                this.accountManager.addAccountExplicitly(acct, token, bundle);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
