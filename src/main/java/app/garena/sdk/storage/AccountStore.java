/*
 * Exposes a singleton whose getAllData compares the account copy with the fallback copy and picks
 * a winner by whether the account holds a positive uid. It writes the winning values to the other
 * side and returns the merged map. saveAccount writes only to the account, while saveAll writes
 * the fallback first and then pushes the reconciled map plus the new values into the account.
 * Account write failures are logged and swallowed, so callers get no error signal.
 */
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
 * Keeps the uid and password in two places, the user data of an AccountManager account and a
 * fallback preferences file, and reconciles the two on every read.
 */
public class AccountStore extends PersistentStore {
    /**
     * Every lookup and every account creation here filters on this type.
     */
    public static final String accountType = "com.ixtefen.msdk" + Helpers.getAccountTypeSuffix(AppConfig.context);
    public static volatile AccountStore instance = null;
    public final AccountManager accountManager = AccountManager.get(AppConfig.context);
    public final PrefsStore fallbackStore = new PrefsStore(AppConfig.context, "com.ixtefen.msdk.persist.fallback");

    /**
     * Clears the key in both copies; a uid or password left on one side would be copied back to
     * the other by the next getAllData.
     */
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
        String uidKey = getUidKey();
        String passwordKey = getPasswordKey();
        String fallbackUid = fallbackData.get(uidKey);
        String fallbackPassword = fallbackData.get(passwordKey);
        HashMap<String, String> freshFallback = new HashMap<>();
        // A fallback pair counts only when both values are non-empty; a lone uid or password is
        // left out of both the comparison and the result.
        if (!TextUtils.isEmpty(fallbackUid) && !TextUtils.isEmpty(fallbackPassword)) {
            freshFallback.put(uidKey, fallbackUid);
            freshFallback.put(passwordKey, fallbackPassword);
        }
        // readAccountData applies the same both-or-nothing rule, so each side contributes the full
        // pair or nothing.
        Map<String, String> accountData = readAccountData();
        String accountUid = accountData.get(getUidKey());
        String restoredUid = freshFallback.get(getUidKey());
        long accountUserId = 0;
        long restoredUserId = 0;
        // Stored uids must be decimal longs. Anything else makes Long.parseLong throw out of
        // this method.
        if (accountUid != null) {
            accountUserId = Long.parseLong(accountUid);
        }
        if (restoredUid != null) {
            restoredUserId = Long.parseLong(restoredUid);
        }
        HashMap<String, String> changedFields = new HashMap<>();
        HashMap<String, String> newFields = new HashMap<>();
        HashMap<String, String> restoredFields = new HashMap<>();

        // Restore account manager data.
        for (Map.Entry<String, String> entry : accountData.entrySet()) {
            // restoredFields collects account entries the fallback lacks; for example, an account
            // holding uid 42 and password a, against an empty fallback, yields both entries.
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                if (!freshFallback.containsKey(entry.getKey()))
                    restoredFields.put(entry.getKey(), entry.getValue());
            }
        }

        // newFields collects fallback entries the account lacks; changedFields collects keys
        // present on both sides with different values and records the account's value.
        for (Map.Entry<String, String> entry : freshFallback.entrySet()) {
            if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                if (!accountData.containsKey(entry.getKey())) {
                    newFields.put(entry.getKey(), entry.getValue());
                } else if (!entry.getValue().equals(accountData.get(entry.getKey()))) {
                    changedFields.put(entry.getKey(), accountData.get(entry.getKey()));
                }
            }
        }
        // The merged map now holds the union, keeping the fallback's value wherever the sides
        // disagree until the branch below decides.
        freshFallback.putAll(restoredFields);

        // With a positive account uid, the account wins and its differing values overwrite the
        // fallback. Without one, the fallback values win and are written to the account.
        if (accountUserId > 0) {
            // Example: account uid 42 with password a against fallback uid 42 with password b
            // gives changedFields {password: a}; the merged map takes a, is saved to the fallback
            // and is returned.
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
            // Here the account uid is missing, zero or negative, so any differing or missing
            // account values are overwritten from the fallback.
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

    /**
     * Double-checked locking on the volatile field; the first call builds the store, which reads
     * AppConfig.context for the account manager and the fallback file.
     */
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
    public void saveAccount(long userId, String password) {
        try {
            Account account = findAccount();
            // An existing account of this type gets its user data overwritten in place. Otherwise
            // a new account named after the uid is added, with the password also set as its
            // account password. The fallback file is not touched here; the next getAllData
            // reconciles the two.
            boolean hasAccount = (account != null && accountType.equals(account.type));
            if (hasAccount) {
                this.accountManager.setUserData(account, getUidKey(), String.valueOf(userId));
                this.accountManager.setUserData(account, getPasswordKey(), password);
                return;
            }
            String uidKey = getUidKey();
            String passwordKey = getPasswordKey();
            String uid = String.valueOf(userId);
            Account acct = new Account(uid, accountType);
            Bundle bundle = new Bundle();
            bundle.putString(uidKey, uid);
            bundle.putString(passwordKey, password);
            this.accountManager.addAccountExplicitly(acct, password, bundle);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    @Override
    public void saveAll(Map<String, String> data) {
        this.fallbackStore.saveAll(data);
        // Reconciling after the fallback write can pull older account values into the merged map,
        // so the passed values are laid over it again before everything goes to the account.
        Map<String, String> freshData = getAllData();
        for (String key : data.keySet()) {
            freshData.put(key, data.get(key));
        }
        writeAccountData(freshData);
    }

    public final Account findAccount() {
        // Only the first account of the type is used; any others are ignored.
        Account[] result = this.accountManager.getAccountsByType(accountType);
        if (result.length > 0) {
            return result[0];
        }
        return null;
    }

    public final Map<String, String> readAccountData() {
        Map<String, String> data = new HashMap<>();
        Account account = findAccount();
        if (account != null && accountType.equals(account.type)) {
            String uidKey = getUidKey();
            String passwordKey = getPasswordKey();
            String uid = this.accountManager.getUserData(account, uidKey);
            String password = this.accountManager.getUserData(account, passwordKey);
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(password)) {
                data.put(uidKey, uid);
                data.put(passwordKey, password);
            }
        }
        return data;
    }

    public final void writeAccountData(Map<String, String> data) {
        try {
            Account account = findAccount();
            boolean hasAccount = (account != null && accountType.equals(account.type));
            String uid = null;
            String password = null;
            if (hasAccount && data.entrySet() != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    this.accountManager.setUserData(account, entry.getKey(), entry.getValue());
                }
            } else if (data.containsKey(getUidKey())) {
                uid = data.get(getUidKey());
                String passwordKey = getPasswordKey();
                if (data.containsKey(passwordKey)) {
                    password = data.get(passwordKey);
                }
                Account acct = new Account(uid, accountType);
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> e : data.entrySet()) {
                    bundle.putString(e.getKey(), e.getValue());
                }
                this.accountManager.addAccountExplicitly(acct, password, bundle);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
