/*
 * Handles the server's item-list reply for a payment flow. It closes the progress dialog and turns
 * a missing or failed reply into a flow error. Otherwise it builds the provider map and launches
 * the flow. Each item list named "201069" that has items becomes a GooglePlayPaymentHandler whose
 * purchase query starts at once.
 */
package app.billing.google;

import android.app.ProgressDialog;

import app.log.Logger;
import app.net.model.ItemListResponse;
import app.payment.model.Denomination;
import app.payment.model.DenominationList;
import bolts.Continuation;
import bolts.Task;

import java.util.LinkedHashMap;
import java.util.List;

public class PaymentResponseCallback implements Continuation<ItemListResponse, Void> {

  public final PaymentFlow flow;
  public final PaymentRequest request;

  public PaymentResponseCallback(PaymentFlow flow, PaymentRequest request) {
    this.flow = flow;
    this.request = request;
  }



  @Override
  public Void then(Task<ItemListResponse> task) {
    ProgressDialog progressDialog = flow.progressDialog;
    if (progressDialog != null) {
      progressDialog.dismiss();
    }

    // A cancelled task or a null reply is reported as a network error; getResult is only trusted
    // after this check.
    if (task.isCancelled() || task.getResult() == null) {
      PaymentFlow.failWith(flow, ErrorType.PAYMENT_NETWORK_CONNECTION_EXCEPTION);
      return null;
    }

    ItemListResponse response = task.getResult();
    Logger.debug("Response Recd from Server: %s", response);
    if (response.type != ErrorType.SUCCESS.code.intValue()) {
      // Maps the numeric reply type to the first ErrorType with that code. A type that matches no
      // code fails the flow with UNKNOWN_ERROR.
      ErrorType[] types = ErrorType.values();
      ErrorType errorType = ErrorType.UNKNOWN_ERROR;
      for (int i = 0; i < types.length; i++) {
        if (response.type == types[i].code.intValue()) {
          errorType = types[i];
          break;
        }
      }
      PaymentFlow.failWith(flow, errorType);
      return null;
    }



    flow.request = request;
    Logger.debug("JSON From Payment Server %s", response);

    List<DenominationList> items = response.items;
    LinkedHashMap<String, PaymentProvider> providers = new LinkedHashMap<String, PaymentProvider>();

    if (items != null) {
      for (DenominationList gameItemList : items) {
        List<Denomination> item = gameItemList.items;
        // Lists without items are skipped. Every match uses the same key, so a later matching list
        // replaces the earlier handler in the map.
        if (item != null && !item.isEmpty() && gameItemList.name.equalsIgnoreCase(String.valueOf(201069))) {
          GooglePlayPaymentHandler handler = new GooglePlayPaymentHandler(flow.activity, null, null);
          handler.details = gameItemList;
          Task<Void> queryTask = handler.startQuery();
          // When startQuery succeeds, SessionQueryCallback runs queryPurchasesAsync on the same
          // thread; the flow does not wait for it.
          queryTask.onSuccessTask(new SessionQueryCallback(handler), Task.IMMEDIATE_EXECUTOR, null);

          providers.put(String.valueOf(201069), handler);
        }
      }

    }

    // The map is replaced even when empty, and launch then chooses its state from it.
    flow.providers = providers;

    flow.launch();

    return null;
  }

}
