/*
 * Process-wide singleton that turns a LoginClient result into a PaymentState and passes failures
 * to registered listeners on the main thread. Listeners sit in a copy-on-write list and are
 * cleared after each notification, so each registration hears one event.
 */
package app.billing.google;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.auth.LoginClient;
import app.auth.log.Logger;
import app.payment.model.PaymentState;
import app.payment.model.PaymentStatus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PaymentManager {

  public static volatile PaymentManager instance;

  /**
   * Bound to the main looper, so listener calls run on the UI thread whichever thread calls
   * notifyListeners.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * The list is copy-on-write, so the loop in run() iterates a snapshot that additions or the
   * clear that follows cannot disturb.
   */
  public final List<PaymentListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * A null bundle gives an error state with PAYMENT_BUNDLE_RESULT_INVALID. Otherwise the status's
   * enum position picks the result: position 0 gives an empty message with PAYMENT_NO_ERROR, and
   * positions 1 and 2 give "Cancelled" with the bundle's own code. Any other position returns
   * null.
   */
  public final PaymentState createResult(LoginClient bundleResult, PaymentStatus paymentStatus) {
    PaymentState result = null;
    if (bundleResult == null) {
      return new PaymentState("Cannot Get Result", paymentStatus, ErrorType.PAYMENT_BUNDLE_RESULT_INVALID
        .code, LoginClient.Status.ERROR);
    }

    switch (bundleResult.status.ordinal()) {
      case 0:
        result = new PaymentState("", paymentStatus, ErrorType.PAYMENT_NO_ERROR.code, bundleResult.status);
        Map<String, String> data = bundleResult.data;
        if (data != null) {
          String txnId = data.get("txn_id");
          String itemIcon = data.get("item_icon");
          String itemName = data.get("item_name");
          String pointAmount = data.get("app_point_amount");
          if (pointAmount != null && !TextUtils.isEmpty(pointAmount)) {
            Integer.parseInt(pointAmount);
          }

          String rebateId = data.get("rebate_card_id");
          if (rebateId != null && !TextUtils.isEmpty(rebateId)) {
            Long.parseLong(rebateId);
          }

          String remainingDays = data.get("remaining_days");
          if (remainingDays != null && !TextUtils.isEmpty(remainingDays)) {
            Integer.parseInt(remainingDays);
          }

        }
        break;
      case 1:
      case 2:
        result = new PaymentState("Cancelled", paymentStatus, bundleResult.code, bundleResult
          .status);
        break;
    }

    return result;
  }


  /**
   * Double-checked locking on a volatile field creates only one instance, even when threads race
   * here.
   */
  public static PaymentManager getInstance() {

    if (PaymentManager.instance == null) {
      synchronized (PaymentManager.class) {
        if (PaymentManager.instance == null) {
          PaymentManager.instance = new PaymentManager();
        }
      }
    }

    return PaymentManager.instance;
  }

  public final void notifyListeners(final PaymentStatus status, final Exception exception, final PaymentState result) {
    try {
      handler.post(new Runnable() {
        @Override
        public void run() {
          for (PaymentListener listener : listeners) {
            listener.onPaymentFailure(status, exception, result);
          }
          // Listeners are one-shot: the list is emptied after every delivery, so a listener must
          // register again for the next payment.
          listeners.clear();
        }
      });
    } catch (Exception e) {
      // the logger instance is always null here
      ((Logger) null).error(e);
    }
  }


}
