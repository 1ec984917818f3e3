/*
 * Bridges a Play Billing SKU details callback into a bolts completion source. Response code 0
 * passes the details list through; any other code logs the debug message and completes with null.
 */
package app.billing.google;

import android.util.Log;

import bolts.TaskCompletionSource;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class SkuDetailsCallback implements SkuDetailsResponseListener {

  public final TaskCompletionSource callback;

  /**
   * The handler argument is not kept. setResult throws if the source was already completed.
   */
  public SkuDetailsCallback(GooglePlayPaymentHandler googlePlayPaymentHandler, TaskCompletionSource callback) {
    this.callback = callback;
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
    // response code 0 means OK
    if (billingResult.getResponseCode() == 0) {
      callback.setResult(skuDetailsList);
    } else {
      Log.e("google-iab", billingResult.getDebugMessage());
      callback.setResult(null);
    }
  }
}
