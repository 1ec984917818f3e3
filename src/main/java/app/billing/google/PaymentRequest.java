/*
 * Serializable state of one payment: the items offered by the chosen provider and the picked item,
 * which stays null until chosen.
 */
package app.billing.google;

import app.payment.model.Denomination;

import java.io.Serializable;
import java.util.List;

public class PaymentRequest implements Serializable {
  private static final long serialVersionUID = 6883380672083499970L;

  
  public Denomination selectedItem = null;
  public List<Denomination> items;

}
