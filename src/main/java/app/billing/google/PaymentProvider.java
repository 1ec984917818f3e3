/*
 * Base type for a payment method. It carries the item list from the server and must be able to
 * prepare itself and start a payment for an item id. The default label is null, and the default
 * flag value 0 is what PaymentFlow uses as the icon resource.
 */
package app.billing.google;

import android.app.Activity;
import android.content.Context;

import app.auth.LoginClient;
import app.payment.model.Denomination;
import app.payment.model.DenominationList;
import bolts.Continuation;
import bolts.Task;

import java.io.Serializable;
import java.util.List;

public abstract class PaymentProvider implements Serializable {
  private static final long serialVersionUID = 4225685408229856272L;

  public DenominationList details;

  public List<Denomination> getItems() {
    return details != null ? details.items : null;
  }

  public String getLabel(Context ctx) {
    return null;
  }

  public int getFlags() {
    return 0;
  }

  public abstract Task<LoginClient> startPayment(Activity act, String itemId, Continuation<Boolean, Boolean>
    cb);

  public abstract void prepare();
}
