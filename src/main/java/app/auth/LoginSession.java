/*
 * Keeps the state of one login attempt and builds a Session.Request from it. The constructor binds
 * an ActivityHost to the caller's Activity that logs before each launch. createRequest then copies
 * the id, request code, flags and extra data into a new request and adds the session key and extra
 * from appConfig.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;
import java.util.UUID;

import app.auth.log.Logger;

public class LoginSession implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String sessionId;
    public int requestCode;
    public AppConfig.AuthListener listener;
    public final ActivityHost hostActivity;
    public boolean allowWebLogin;
    public String extraData;
    public AppConfig appConfig;
    public String appId;

    /**
     * appConfig and appId are not set by the constructor, so both must be assigned before this
     * call; a null appConfig makes the sessionKey copy throw.
     */
    public Session.Request createRequest() {
        // The request gets a delegating host, so every launch still passes through hostActivity
        // and its debug logging.
        ActivityHost activityHost = new ActivityHost() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                hostActivity.startActivityForResult(intent, requestCode);
            }

            @Override
            public Activity getActivity() {
                return hostActivity.getActivity();
            }
        };

        Session.Request request = new Session.Request(activityHost, sessionId, requestCode, allowWebLogin, extraData, appId);

        request.sessionKey = appConfig.sessionKey;
        request.sessionExtra = appConfig.sessionExtra;
        return request;
    }

    public LoginSession(final Activity activity, AppConfig.AuthListener listener, int requestCode, boolean allowWebLogin, String extraData) {
        // A new random UUID gives each login attempt its own id.
        this.sessionId = UUID.randomUUID().toString();
        this.requestCode = Config.portLogin;
        this.allowWebLogin = false;
        this.requestCode = requestCode;
        this.listener = listener;
        this.allowWebLogin = allowWebLogin;
        this.extraData = extraData;
        hostActivity = new ActivityHost() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                Logger.logDebug(activity.getClass().getName());
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };
    }
}
