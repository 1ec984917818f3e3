/*
 * Checks the purchases from the billing query against the handler's pending product id and
 * completes the handler's result. The first matching purchase decides the outcome: server error
 * codes, a pending purchase or a wrong purchase state become errors. A purchased one becomes a
 * success LoginClient whose data map is built from the server response. With no match, a failed
 * task or a null list, a general error is reported.
 */
package app.billing.google;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import app.auth.LoginClient;
import app.net.model.ErrorResponse;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;

public class PurchaseQueryCallback implements Continuation<List<Pair<Purchase, ErrorResponse>>, Void> {

  public final GooglePlayPaymentHandler handler;

  public PurchaseQueryCallback(GooglePlayPaymentHandler googlePlayPaymentHandler) {
    this.handler = googlePlayPaymentHandler;
  }

  @Override
  public Void then(Task<List<Pair<Purchase, ErrorResponse>>> task) {
    if (!task.isCancelled() && !task.isFaulted() && task.getResult() != null) {
      List<Pair<Purchase, ErrorResponse>> purchases = task.getResult();
      for (Pair<Purchase, ErrorResponse> entry : purchases) {
        // A purchase of the test SKU android.test.purchased also matches when the pending product
        // id is "9999".
        boolean match = entry.first.getSku().equals(handler.productId);
        boolean testPackage = "android.test.purchased".equals(entry.first.getSku())
          && "9999".equals(handler.productId);
        if (match || testPackage) {
          // The pending product id is cleared before reporting, whatever the outcome.
          handler.productId = null;
          ErrorResponse errorResponse = entry.second;
          // subscription binding error
          if (errorResponse != null && 3001 == errorResponse.code) {
            handler.completeWithError(errorResponse.getErrorMessage(), ErrorType.PAYMENT_ERROR_SUBSCRIPTION_BINDING);
            return null;
          }
          // pending transaction
          if (errorResponse != null && 3 == errorResponse.code) {
            handler.completeWithError(errorResponse.getErrorMessage(), ErrorType.PAYMENT_ERROR_PENDING_TRANSACTION);
            return null;
          }
          // A missing server response also counts as a failure, with a fixed message. Past this
          // check errorResponse is known to be non-null.
          if (errorResponse == null || errorResponse.hasError()) {
            handler.completeWithError(errorResponse != null ? errorResponse.getErrorMessage() :
              "Failed to commit", ErrorType.PAYMENT_GENERAL_ERROR);
            return null;
          }
          // purchase state 2 is pending, 1 is purchased
          if (entry.first.getPurchaseState() == 2) {
            handler.completeWithError("Pending transaction", ErrorType.PAYMENT_ERROR_PENDING_TRANSACTION);
            return null;
          } else if (entry.first.getPurchaseState() != 1) {
            handler.completeWithError("Purchase state is incorrect.", ErrorType.PAYMENT_GENERAL_ERROR);
            return null;
          }

          // Server fields travel as Intent extras. The order id is used as txn_id when the server
          // gave none.
          Intent intent = new Intent();
          intent.putExtra("app_point_amount", errorResponse.appPointAmount);
          String txnId = errorResponse.txnId;
          if (TextUtils.isEmpty(txnId)) {
            intent.putExtra("txn_id", entry.first.getOrderId());
          } else {
            intent.putExtra("txn_id", txnId);
          }
          intent.putExtra("item_name", errorResponse.itemName);
          intent.putExtra("rebate_card_id", errorResponse.rebateCardId);
          intent.putExtra("remaining_days", errorResponse.remainingDays);
          // With no pending result source, nothing is reported.
          TaskCompletionSource resultSource = handler.resultSource;
          if (resultSource != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
              extras = new Bundle();
            }
            // Every extra is converted with toString, so a point amount of 500 arrives as "500". A
            // null extra becomes an empty string.
            HashMap<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
              Object value = extras.get(key);
              data.put(key, value == null ? "" : value.toString());
            }
            LoginClient result = new LoginClient(null, LoginClient.Status.SUCCESS, null, null, data);
            // trySetResult leaves an already completed source unchanged instead of throwing.
            resultSource.trySetResult(result);
          }
          return null;
        }

      }
    }

    // Reached when the task failed, the list was null or no purchase matched; the empty message
    // goes out with PAYMENT_GENERAL_ERROR.
    handler.completeWithError("", ErrorType.PAYMENT_GENERAL_ERROR);
    return null;
  }
}
