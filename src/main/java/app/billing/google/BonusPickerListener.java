/*
 * Item-pick listener that only carries the PaymentFlow. PaymentFlow.launch stores one in
 * PaymentHolder.flow.
 */
package app.billing.google;

import app.payment.picker.PaymentHolder;

public class BonusPickerListener implements PaymentHolder.ItemPickListener {

  public final PaymentFlow flow;

  public BonusPickerListener(PaymentFlow flow) {
    this.flow = flow;
  }
  
}
