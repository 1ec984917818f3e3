/*
 * Continuation that ignores the finished session task and chains into the handler's asynchronous
 * purchase query. The query's task becomes the result of the continuation.
 */
package app.billing.google;

import android.util.Pair;

import app.net.model.ErrorResponse;
import bolts.Continuation;
import bolts.Task;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class SessionQueryCallback implements Continuation<Void, Task<List<Pair<Purchase, ErrorResponse>>>> {

  public final GooglePlayPaymentHandler handler;

  public SessionQueryCallback(GooglePlayPaymentHandler handler) {
    this.handler = handler;
  }

  @Override
  public Task<List<Pair<Purchase, ErrorResponse>>> then(Task<Void> task) {
    return this.handler.queryPurchasesAsync();
  }
}
