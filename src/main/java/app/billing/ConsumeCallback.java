/*
 * Receives the outcome of a consume request and routes it by mode. Mode 0 is the background path,
 * which logs a failure or passes the token to backgroundNotifyServer. Any other mode finishes the
 * interactive pay step: it reports 1 on failure, and on success it forwards the token through
 * WeltaniaUtil when a suitable listener is set, then reports 0.
 */
package app.billing;

import android.util.Log;

import weltania.WeltaniaApi;
import weltania.CallbackRunner;

import com.android.billingclient.api.BillingClient;
import com.sylenix.WeltaniaUtil;

public final class ConsumeCallback implements w0.f_2 {
    /**
     * 0 selects the background branch; PurchaseListener passes 1 when it consumes during a pay
     * step.
     */
    public final int mode;
    public final GooglePayManager manager;
    public final String productId;

    public final void a(w0.d_2 result, String purchaseToken) {
        switch (mode) {
            case 0:
                // A failed background consume is only logged, so the server is not notified and no
                // pay step result is sent.
                if (result.a != BillingClient.BillingResponseCode.OK) {
                    Log.e(manager.logTag, String.format(
                            "GooglePayManager::backgroundConsumeProduct: consumeAsync() failed: response_code=[%d]",
                            result.a)
                    );
                } else {
                    manager.backgroundNotifyServer(purchaseToken, productId);
                }
                break;
            default:
                // Every path through the pay-step branch ends in exactly one onPayStepResult call.
                if (result.a != BillingClient.BillingResponseCode.OK) {
                    Log.e(manager.logTag, String.format(
                            "GooglePayManager::payStepConsumeProduct: consumeAsync() failed: response_code=[%d]",
                            result.a)
                    );
                    manager.onPayStepResult(1);
                } else {
                    Log.d(manager.logTag, String.format(
                            "GooglePayManager::payStepNotifyServer: product_id=[%s]",
                            productId)
                    );
                    final GooglePayManager.NotifyListener listener = manager.notifyListener;
                    if (listener != null) {
                        // The listener must be a CallbackRunner; the server notify runs only when
                        // its second value is a non-null SdkFlavor.
                        final CallbackRunner runner = (CallbackRunner) listener;
                        final WeltaniaApi weltaniaApi = (WeltaniaApi) runner.first;
                        final WeltaniaApi.SdkFlavor args = (WeltaniaApi.SdkFlavor) runner.second;
                        if (args != null) {
                            WeltaniaUtil.sendGooglePayNotifyServer(purchaseToken, productId);
                        }
                    }
                    manager.onPayStepResult(0);
                }
                break;
        }
    }

    public ConsumeCallback(GooglePayManager manager, String productId, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.productId = productId;
    }
}
