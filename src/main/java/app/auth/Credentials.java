package app.auth;

/**
 * What a guest registers with: its password, the app and the source platform.
 */
public class Credentials {
    public final String password;
    public final String appId;
    public final int source;

    public Credentials(String password, String appId, int source) {
        this.password = password;
        this.appId = appId;
        this.source = source;
    }
}
