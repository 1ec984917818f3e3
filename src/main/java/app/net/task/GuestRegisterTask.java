/*
 * Registers a guest account. It sends the credentials' password, app id and source, with
 * client_type 2, to the guest register endpoint. The JSON reply goes to the callback. call runs
 * synchronously and returns null, so callers learn the result only through the callback.
 */
package app.net.task;

import app.auth.Config;
import app.auth.Credentials;
import app.net.ApiClient;
import app.net.ApiRequest;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Guest Register Task
 */

public final class GuestRegisterTask implements Callable{
    public final Credentials credentials;
    public final  ApiRequest.Callback callback;
    public GuestRegisterTask(Credentials credentials, ApiRequest.Callback callback) {
        this.credentials = credentials;
        this.callback = callback;
    }

    @Override
    public Object call() {
        HashMap<String, String> params = new HashMap<>();
        params.put("password", credentials.password);
        params.put("client_type", String.valueOf(2));
        // String.valueOf turns the numeric app id and source into the text form the params map
        // needs.
        params.put("app_id", String.valueOf(credentials.appId));
        params.put("source", String.valueOf(credentials.source));

        JSONObject response = ApiClient.getInstance().request(Config.getBaseUrl() + "/oauth/guest/register",
                null, params, true);
        callback.onResponse(response);
        return null;
    }
}
