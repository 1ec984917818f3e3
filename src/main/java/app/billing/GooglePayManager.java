/*
 * Drives Google Play billing for the app: startConnection binds the Play Store billing service,
 * and on a failed setup reconnectBillingService reposts reconnectTask on the handler with a
 * growing delay. backgroundConsumeProduct records a purchase in purchaseDatabase before asking the
 * billing client to consume it. backgroundNotifyServer and onPayStepResult pass outcomes to the
 * SDK through the listener objects, which are read as EventSink. The fields are set from outside
 * and shared by these methods. finalize releases them and leaves the billing client in state 3,
 * which startConnection treats as closed.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.sylenix.WeltaniaUtil;
import com.sylenix.GooglePayResultHandler;

import weltania.WeltaniaApi;
import weltania.EventSink;

import java.util.List;

import w0.n_2;
import w0.o_2;
import w0.q_2;

public final class GooglePayManager {
  public String logTag = null;
  public w0.a_2 billingClient = null;
  public Handler handler = null;
  public ReconnectTask reconnectTask = null;
  /**
   * Wait used by the next reconnect. A successful setup resets it to 1000 ms. Doubling a value of
   * 0 keeps it at 0.
   */
  public long reconnectDelayMs = 0L;
  public PurchaseDatabase purchaseDatabase = null;
  public NotifyListener notifyListener = null;
  public PayStepCallback payStepCallback = null;

  public interface NotifyListener {
  }

  public interface PayStepCallback {
  }

  public static GooglePayManager instance;

  private static final int PAY_RESULT_SUCCESS = 1;
  private static final int PAY_RESULT_CANCEL = 2;
  private static final int PAY_RESULT_FALLBACK = 3;

  // 支付结果回调
  public final void onPayStepResult(int result) {
    Log.d(this.logTag, String.format("GooglePayManager::payStepDoResultCallback: result=[%d]", result));

    // The callback is cleared before the result is forwarded, so a later step does not find the
    // same callback again.
    EventSink eventSink = (EventSink) (this.payStepCallback);
    this.payStepCallback = null;
    WeltaniaApi api = (WeltaniaApi) eventSink.api;
    WeltaniaApi.PayResultCallback payResultCallback = (WeltaniaApi.PayResultCallback) eventSink.callback;

    api.getClass();
    // Results 1, 2 and 3 keep their values and any other result is sent as 0. For example, a
    // cancel (2) is sent as 2 and an unknown 7 is sent as 0.
    int weltaniaPayResult = 0;
    switch (result) {
      case PAY_RESULT_SUCCESS:
        weltaniaPayResult = 1;
        break;
      case PAY_RESULT_CANCEL:
        weltaniaPayResult = 2;
        break;
      case PAY_RESULT_FALLBACK:
        weltaniaPayResult = 3;
        break;
    }

    // 回调到SDK Event层
    ((GooglePayResultHandler) payResultCallback).getClass();
    WeltaniaUtil.sendGooglePayResult(weltaniaPayResult);
  }

  /**
   * 反初始化
   */
  @Override
  public final void finalize() {
    if (this.payStepCallback != null) {
      this.payStepCallback = null;
    }

    if (this.notifyListener != null) {
      this.notifyListener = null;
    }

    if (this.purchaseDatabase != null) {
      // Closes the local SQLite handle before the reference is dropped.
      this.purchaseDatabase.finalize();
      this.purchaseDatabase = null;
    }

    if (this.reconnectTask != null) {
      if (this.handler != null) {
        // Any queued reconnect is removed first, so reconnectTask cannot run against the fields
        // this method is about to clear.
        this.handler.removeCallbacks(this.reconnectTask);
      }
      this.reconnectTask = null;
    }

    if (this.handler != null) {
      this.handler = null;
    }

    if (this.billingClient != null) {
      w0.a_2 client = billingClient;
      try {
        client.d.i();
        if (client.g != null) {
          n_2 billingServiceConnection = client.g;
          // Resets the service connection's fields under that connection's own lock before
          // unbinding.
          synchronized (billingServiceConnection.a) {
            billingServiceConnection.c = null;
            billingServiceConnection.b = true;
          }
        }

        if (client.g != null && client.f != null) {
          o3.i_2.e("BillingClient", "Unbinding from service.");
          client.e.unbindService(client.g);
          client.g = null;
        }

        client.f = null;
        if (client.r != null) {
          client.r.shutdownNow();
          client.r = null;
        }
      } catch (Exception e) {
        o3.i_2.g("BillingClient", "There was an exception while ending connection!", e);
      } finally {
        // State 3 is set even if teardown throws, so a later startConnection on this client only
        // reports the closed result.
        client.a = 3;
      }

      this.billingClient = null;
    }

    this.logTag = null;
  }

  /**
   * 重连计划任务
   */
  public final void reconnectBillingService() {
    Log.d(this.logTag, "GooglePayManager::reconnectBillingService");
    // Schedules the current delay, then doubles it. Starting from 1000 ms the waits go 1000, 2000,
    // 4000 and so on, and they stop growing at 900000 ms (15 minutes).
    this.handler.postDelayed(this.reconnectTask, this.reconnectDelayMs);
    this.reconnectDelayMs = Math.min(this.reconnectDelayMs * 2, 900000L);
  }

  /**
   * 启动连接
   */
  public final void startConnection() {
    // Setup listener: response code 0 resets the backoff to one second, and any other code
    // schedules another attempt.
    w0.b_2 billingClientStateListener = new w0.b_2() {
      @Override
      public void a(w0.d_2 result) {
        Log.d(logTag, String.format("GooglePayManager::onEventBillingSetupFinished: response_code=[%d]", result.a));

        if (result.a == 0) {
          reconnectDelayMs = 1000L;
        } else {
          reconnectBillingService();
        }
      }
    };

    w0.a_2 client = this.billingClient;
    // A valid connection reports success at once, state 1 reports that a connection is in progress
    // and state 3 reports that the client is closed. Only the remaining states start a new bind.
    if (client.g()) {
      o3.i_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
      billingClientStateListener.a(o_2.g);
    } else if (client.a == 1) {
      o3.i_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
      billingClientStateListener.a(o_2.c);
    } else if (client.a == 3) {
      o3.i_2.f("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
      billingClientStateListener.a(o_2.h);
    } else {
      // The client is marked as connecting before binding, so a second call in the meantime takes
      // the state-1 branch.
      client.a = 1;

      // 注册购买更新广播
      cn.thinkingdata.android.utils.o_2 receiverManager = client.d;
      IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
      filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
      q_2 receiver = (q_2) receiverManager.b;
      Context context = (Context) receiverManager.a;
      // The flag makes sure the purchase-update receiver is registered only once for this client.
      if (!receiver.b) {
        context.registerReceiver((q_2) receiver.c.b, filter);
        receiver.b = true;
      }

      o3.i_2.e("BillingClient", "Starting in-app billing setup.");
      client.g = new n_2(client, billingClientStateListener);

      Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      intent.setPackage("com.android.vending");

      // Only the first matching service is used, and only if it belongs to com.android.vending and
      // has a class name.
      List<ResolveInfo> intentServices = client.e.getPackageManager().queryIntentServices(intent, 0);

      if (intentServices != null && !intentServices.isEmpty()) {
        ServiceInfo serviceInfo = intentServices.get(0).serviceInfo;
        if (serviceInfo != null) {
          String serviceInfoPackageName = serviceInfo.packageName;
          String serviceInfoName = serviceInfo.name;
          String errorMsg;
          if ("com.android.vending".equals(serviceInfoPackageName) && serviceInfoName != null) {
            ComponentName depends = new ComponentName(serviceInfoPackageName, serviceInfoName);
            intent = new Intent(intent);
            intent.setComponent(depends);
            intent.putExtra("playBillingLibraryVersion", client.b);
            // After a successful bind the result arrives later through client.g, so the method
            // returns without calling the listener.
            if (client.e.bindService(intent, client.g, 1)) {
              o3.i_2.e("BillingClient", "Service was bonded successfully.");
              return;
            }

            errorMsg = "Connection to Billing service is blocked.";
          } else {
            errorMsg = "The device doesn\'t have valid Play Store.";
          }
          o3.i_2.f("BillingClient", errorMsg);
        }
      }

      // Every failure path ends here. State goes back to 0 so a later call can retry, and the
      // listener then receives o_2.b.
      client.a = 0;
      o3.i_2.e("BillingClient", "Billing service unavailable on device.");
      billingClientStateListener.a(o_2.b);
    }
  }

  public final void backgroundNotifyServer(final String purchaseToken, final String productId) {
    Log.d(this.logTag, String.format("GooglePayManager::backgroundNotifyServer: purchase_token=[%s] product_id=[%s]", purchaseToken, productId));

    // Does nothing if no listener is set or if its callback is null.
    if (this.notifyListener != null) {
      EventSink eventSink = (EventSink) (this.notifyListener);
      WeltaniaApi api = (WeltaniaApi) eventSink.api;
      WeltaniaApi.NotifyServerCallback notifyServerCallback = (WeltaniaApi.NotifyServerCallback) eventSink.callback;
      api.getClass();
      if (notifyServerCallback != null) {
        WeltaniaUtil.sendGooglePayNotifyServer(purchaseToken, productId);
      }
    }
  }

  public final void backgroundConsumeProduct(final Purchase purchase) {
    Log.d(this.logTag, String.format("GooglePayManager::backgroundConsumeProduct: purchase=[%s]", purchase.a));

    final String productId = purchase.a().get(0);
    // The token is stored before consuming. If the insert fails, the purchase is left unconsumed.
    if (!this.purchaseDatabase.insertPurchase(purchase.c(), productId)) {
      Log.e(this.logTag, "GooglePayManager::backgroundConsumeProduct: insert purchase to local database failed");
      return;
    }

    new w0.e.a_2();
    final String purchaseToken = purchase.c();
    // The purchase token is required before the consume request can be built.
    if (purchaseToken == null) {
      throw new IllegalArgumentException("Purchase token must be set");
    }

    w0.e consumeParams = new w0.e();
    consumeParams.a = purchaseToken;

    // Consumption completes asynchronously, and ConsumeListener is given the product id so it can
    // handle the result.
    this.billingClient.f(consumeParams, new ConsumeListener(this, productId, 0));
  }
}
