/*
 * Picker host that only carries the PaymentFlow; PaymentFlow stores one in DisplayConfig.listener
 * when it shows providers.
 */
package app.billing.google;

import app.payment.picker.PickerHost;

public class ProviderListener implements PickerHost {

  public final PaymentFlow flow;

  public ProviderListener(PaymentFlow flow) {
    this.flow = flow;
  }

}
