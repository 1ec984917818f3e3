/*
 * Base for login providers. Each subclass starts a login from a Session.Request, may consume
 * activity results, and reports back through the shared Session.
 */
package app.auth;

import android.content.Intent;

import java.io.Serializable;

public abstract class AuthHandler implements Serializable {
    private static final long serialVersionUID = 1L;
    public Session loginManager;

    /**
     * By default nothing is consumed, so false is returned.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        return false;
    }

    public AuthHandler(Session loginManager) {
        this.loginManager = loginManager;
    }

    public abstract boolean start(Session.Request req);
}
