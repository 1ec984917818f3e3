/*
 * Runs sign-in in two steps. start launches an external sign-in activity, and onActivityResult
 * wraps the returned code extra into request data. A second start call then parses that payload on
 * a background AsyncTask. The task builds TokenData from open_id, access_token, refresh_token and
 * expiry_time and hands a success or failure Result to loginManager.deliver.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import app.auth.log.Logger;
import app.auth.token.TokenData;
import app.billing.google.ErrorType;
import app.util.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenExchanger extends AuthHandler {

    public TokenExchanger(Session session) {
        super(session);
    }

    @Override
    public boolean start(Session.Request request) {
        // The Garena app signs the user in first; its answer comes back through onActivityResult.
        if (request.data == null) {
            request.host.startActivityForResult(new Intent().setClassName(request.host.getActivity(), "garena.app.SignInActivity")
                    .putExtra("client_id", request.clientId), request.requestCode);
            return true;
        }
        // With data present, the work leaves the caller's thread; this method returns true at once
        // and the result reaches loginManager later through onPostExecute.
        new TokenExchangeTask().execute(request.data.code);
        return true;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, Session.Request request) {
        // A cancelled activity, or one that returns no Intent, ends the flow with USER_CANCELLED
        // instead of relaunching.
        if (resultCode != Activity.RESULT_OK || data == null) {
            loginManager.deliver(Session.Result.fail(request, ErrorType.USER_CANCELLED.code));
            return true;
        }
        request.data = new Session.Request.Data(data.getStringExtra("code"));
        // request.data is now set, so this call takes the background-task branch rather than
        // starting the activity again.
        return start(request);
    }

    public class TokenExchangeTask extends AsyncTask<String, Void, Session.Result> {

        @Override
        public Session.Result doInBackground(String... strings) {
            String code = strings[0];
            if (code == null || code.length() == 0) {
                return Session.Result.fail(loginManager.request, ErrorType.REFRESH_TOKEN_FAILED.code);
            }
            // The task reads loginManager.request, not the request given to start, so the result
            // is tied to whatever request the manager holds at that moment.
            Session.Request request = loginManager.request;
            // 獲取 access token.
            Session.Result localResult = null;
            JSONObject jsonResult = Helpers.parseJson(code);
            // A payload that does not parse or lacks open_id falls through to
            // ACCESS_TOKEN_EXCHANGE_FAILED. One that has open_id but is missing any other key
            // throws JSONException, which is logged and ends the same way.
            if (jsonResult != null && jsonResult.has("open_id")) {
                try {
                    String openId = jsonResult.getString("open_id");
                    String token = jsonResult.getString("access_token");
                    String refreshToken = jsonResult.getString("refresh_token");
                    int expireSeconds = jsonResult.getInt("expiry_time");

                    TokenData data = new TokenData(token, 2);
                    data.refreshToken = refreshToken;
                    data.setExpiryTime(expireSeconds);
                    data.openId = openId;
                    localResult = Session.Result.success(request, data, openId);
                } catch (JSONException e) {
                    Logger.log(e);
                }
            }

            if (localResult == null) {
                localResult = Session.Result.fail(request, ErrorType.ACCESS_TOKEN_EXCHANGE_FAILED.code);
            }
            return localResult;
        }

        @Override
        public void onPostExecute(Session.Result result) {
            if (result != null) {
                loginManager.deliver(result);
            } else {
                loginManager.deliver(Session.Result.fail(loginManager.request, ErrorType.UNKNOWN_ERROR.code));
            }
        }
    }
}
