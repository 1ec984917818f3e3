/*
 * Turns a Play Billing acknowledge callback into a Boolean result on a bolts completion source.
 * Response code 0 gives true; any other code logs the debug message and gives false.
 */
package app.billing.google;

import android.util.Log;

import bolts.TaskCompletionSource;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public class BillingAcknowledgeListener implements AcknowledgePurchaseResponseListener {

  public final TaskCompletionSource callback;

  /**
   * The handler argument is not kept. setResult throws if the source was already completed, so
   * each listener serves one acknowledge call.
   */
  public BillingAcknowledgeListener(GooglePlayPaymentHandler googlePlayPaymentHandler, TaskCompletionSource
    callback) {
    this.callback = callback;
  }

  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    // response code 0 means OK
    if (billingResult.getResponseCode() == 0) {
      callback.setResult(Boolean.TRUE);
    } else {
      Log.w("google-iab", "Acknowledge response is: " + billingResult.getDebugMessage());
      callback.setResult(Boolean.FALSE);
    }
  }
}
