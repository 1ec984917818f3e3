/*
 * Asks the token grant endpoint for a guest token. It sends the user id, password, the name mapped
 * from responseType, client_type 2, the client id, and the active session's app key as
 * client_secret. The JSON reply is handed to the callback and call returns null.
 */
package app.net.task;

import app.auth.AppConfig;
import app.auth.Config;
import app.enums.EnumLookups;
import app.net.ApiClient;
import app.net.ApiRequest;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * TokenGrantTask
 */

public final class TokenGrantTask implements Callable {
    public final long userId;
    public final String password;
    public final int responseType;
    public final String clientId;
    public final ApiRequest.Callback callback;


    public TokenGrantTask(long userId, String password, int responseType, String clientId, ApiRequest.Callback callback) {
        this.userId = userId;
        this.password = password;
        this.responseType = responseType;
        this.clientId = clientId;
        this.callback = callback;
    }

    @Override
    public Object call() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(userId));
        // String.valueOf turns a null password into the literal text "null" instead of failing;
        // the same holds for clientId below.
        params.put("password", String.valueOf(password));
        params.put("response_type", EnumLookups.getCredentialTypeName(responseType));
        params.put("client_type", String.valueOf(2));
        params.put("client_id", String.valueOf(clientId));
        // The app key is read from the active session when call runs, not when the task is built.
        params.put("client_secret", AppConfig.getActiveSession().appKey);

        JSONObject response = ApiClient.getInstance().request(Config.getBaseUrl() + "/oauth/guest/token/grant",
                null, params, true);
        callback.onResponse(response);
        return null;
    }


}
