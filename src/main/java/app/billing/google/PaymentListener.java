/*
 * Callback interface through which PaymentManager reports a payment status, an exception and the
 * resulting PaymentState.
 */
package app.billing.google;

import app.payment.model.PaymentState;
import app.payment.model.PaymentStatus;

public interface PaymentListener {
  public void onPaymentFailure(PaymentStatus status, Exception exception, PaymentState result);
}
