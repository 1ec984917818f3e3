/*
 * Holds a shared instance with a status code and account id, which finalize resets to -1 and null.
 */
package app.billing;

public final class AccountSession {
    public static AccountSession instance;

    public int status = -1;
    public String accountId = null;

    @Override
    public final void finalize() {
        status = -1;
        accountId = null;
    }
}
