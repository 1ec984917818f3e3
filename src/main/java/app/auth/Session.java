/*
 * Runs sign-ins for one AppConfig. start stores the Request, picks an AuthHandler from
 * appConfig.platform and starts it, and every outcome reaches appConfig.onResult through deliver.
 * The host's activity results must be forwarded to onActivityResult, which passes them to the
 * current handler together with the stored Request. request and handler are replaced on each
 * start, so only the most recent handler sees forwarded results.
 */
package app.auth;

import android.content.Intent;

import app.auth.token.TokenData;
import app.billing.google.ErrorType;

/**
 * The auth client of one AppConfig: it runs the platform's AuthHandler and hands its result back.
 */
public class Session {
    public final AppConfig appConfig;
    public Request request;
    public AuthHandler handler;

    public Session(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Needs start to have run first, since request is null until then.
     */
    public ActivityHost getActivityHost() {
        return request.host;
    }

    public void start(Request request) {
        this.request = request;
        handler = createHandler(appConfig.platform);
        // A platform with no handler, or a handler whose start returns false (GoogleAuthHandler
        // without a sign-in client), is reported immediately as LOGIN_FAILED.
        if (handler == null || !handler.start(request)) {
            deliver(Result.fail(request, ErrorType.LOGIN_FAILED.code));
        }
    }

    /**
     * Example: platform 5 yields LineAuthHandler. Platform 7, 0 or any other unlisted value yields
     * null, which start turns into LOGIN_FAILED.
     */
    public AuthHandler createHandler(int platform) {
        switch (platform) {
            case 1:
                return new TokenExchanger(this);
            case 2:
                return new FacebookLoginMethodHandler(this);
            case 3:
                return new GuestAuthHandler(this);
            case 4:
                return new VkAuthHandler(this);
            case 5:
                return new LineAuthHandler(this);
            case 6:
                return new GoogleAuthHandler(this);
            case 8:
                return new WeChatAuthHandler(this);
            case 9:
                return new TwitterAuthHandler(this);
            default:
                return null;
        }
    }

    public void deliver(Result result) {
        appConfig.onResult(result);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no sign-in has started or the handler does not claim the request
        // code, so the caller can handle the result elsewhere.
        return handler != null && handler.onActivityResult(requestCode, resultCode, data, request);
    }

    public static class Request {
        public final ActivityHost host;
        public final String sessionId;
        public final int requestCode;
        public final boolean allowWebLogin;
        public final String extraData;
        public final String appId;
        /**
         * Unlike the final fields, clientId is set after construction. Handlers send it as
         * client_id to the connect server, and LINE's login intent receives it too.
         */
        public String clientId;
        public String appKey;
        public String sessionKey;
        public String sessionExtra;
        public Data data;

        /** What a sign-in handed back for the exchange (the Garena app's answer). */
        public static class Data {
            public final String code;

            public Data(String code) {
                this.code = code;
            }
        }

        public Request(ActivityHost host, String sessionId, int requestCode, boolean allowWebLogin, String extraData, String appId) {
            this.host = host;
            this.sessionId = sessionId;
            this.requestCode = requestCode;
            this.allowWebLogin = allowWebLogin;
            this.extraData = extraData;
            this.appId = appId;
        }
    }

    public static class Result {
        public final Request request;
        public final TokenData tokenData;
        public final String openId;
        public final int errorCode;

        /**
         * Private, so a Result is built only through success, which carries ErrorType.SUCCESS's
         * code, or through fail, which leaves the token and open id null.
         */
        private Result(Request request, TokenData tokenData, String openId, int errorCode) {
            this.request = request;
            this.tokenData = tokenData;
            this.openId = openId;
            this.errorCode = errorCode;
        }

        public static Result success(Request request, TokenData tokenData, String openId) {
            return new Result(request, tokenData, openId, ErrorType.SUCCESS.code);
        }

        public static Result fail(Request request, int errorCode) {
            return new Result(request, null, null, errorCode);
        }
    }
}
