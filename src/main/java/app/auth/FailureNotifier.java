package app.auth;

public class FailureNotifier implements Runnable {

    public final LoginSessionManager.LoginType listener;
    public final LoginSessionManager manager;
    public final Exception error;

    /**
     * The first argument is not stored; the listener receives the manager passed as the third.
     */
    public FailureNotifier(LoginSessionManager outer, LoginSessionManager.LoginType listener, LoginSessionManager type, Exception error) {
        super();
        this.listener = listener;
        this.manager = type;
        this.error = error;
    }

    @Override
    public void run() {
        this.listener.onLoginComplete(manager, this.error);
    }
}
