/*
 * Delivers one login result to a single listener when run; the first constructor argument is
 * unused, and the third is the session the listener receives.
 */
package app.auth;

public class FailureNotifier implements Runnable {

    public final AppConfig.AuthListener listener;
    public final AppConfig manager;
    public final Exception error;

    public FailureNotifier(AppConfig outer, AppConfig.AuthListener listener, AppConfig session, Exception error) {
        super();
        this.listener = listener;
        this.manager = session;
        this.error = error;
    }

    @Override
    public void run() {
        this.listener.onLoginComplete(manager, this.error);
    }
}
