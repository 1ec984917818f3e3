/*
 * Lets one object act as both a Google and a Facebook login callback, forwarding each result
 * unchanged to WeltaniaApi.
 */
package weltania;

import com.sylenix.LoginRequest;

import facebook.FacebookLoginManager;

import app.billing.GoogleAccountManager;

/**
 * Routes a login result to WeltaniaApi's Google or Facebook logging, chosen by kind.
 */
public final class SdkLogger implements GoogleAccountManager.LoginCallback,
        FacebookLoginManager.LoginResultListener {

    /**
     * Holds a LoginRequest; the log methods cast it back to read its kind, which chooses normal or
     * auto-login reporting.
     */
    public final WeltaniaApi.LogSink config;
    public final WeltaniaApi  sdk;
    public final int kind;

    @Override
    public final void onLoginResult(int status, String param1, String param2)
    {
        // Kinds 0 and 2 go to Google logging; 1 and any other value go to Facebook logging.
        switch (kind) {
            case 0:
                sdk.logGoogle(config, status, param1, param2);
                break;
            case 2:
                sdk.logGoogle(config, status, param1, param2);
                break;
            case 1:
                sdk.logFacebook(config, status, param1, param2);
                break;
            default:
                sdk.logFacebook(config, status, param1, param2);
                break;
        }
    }

    public SdkLogger(WeltaniaApi sdk, LoginRequest config, int kind) {
        this.kind = kind;
        this.sdk = sdk;
        this.config = config;
    }


}
