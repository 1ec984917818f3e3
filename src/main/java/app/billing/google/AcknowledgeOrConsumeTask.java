/*
 * Runs as the step after a product-availability check and settles one purchase, either by
 * acknowledging it or by consuming it. The acknowledge path is taken only when task.j() and
 * task.h() are both false and task.g() is Boolean TRUE. Every other outcome, including a FALSE
 * result, falls to the consume path. Each path creates a fresh c.r and hands TRUE or FALSE to its
 * c method, either directly or through a listener. It then returns that object's field a, which
 * the chained CommitCacheTask receives as its input.
 */
package app.billing.google;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import d.a.a.a.c0;
import d.a.a.a.d0;
import d.a.a.a.e_2;
import d.a.a.a.g0;
import d.a.a.a.h;
import d.a.a.a.h0;
import d.a.a.a.w;
import d.g.a.b.e.f.a_2;

import java.util.Objects;

public class AcknowledgeOrConsumeTask implements c.g_2 {

    public final PurchaseCommitTask purchaseTask;

    public AcknowledgeOrConsumeTask(PurchaseCommitTask purchaseTask) {
        this.purchaseTask = purchaseTask;
    }

    @Override
    public Object a(c.i task) {
        boolean isSuccessful = !task.j() && !task.h();
        c.i result;
        if (isSuccessful && (Boolean) task.g()) {
            GooglePlayPaymentHandler billing = purchaseTask.billing;
            Purchase purchase = purchaseTask.purchase;
            Objects.requireNonNull(billing);
            // Acknowledge
            c.r c = new c.r();
            // A missing "acknowledged" key counts as true, so only a purchase whose JSON
            // explicitly holds false goes to the client. Otherwise the result is TRUE without any
            // client call.
            if (purchase.c.optBoolean("acknowledged", true)) {
                c.c(Boolean.TRUE);
            } else {
                String purchaseToken = purchase.b();
                // A null token throws instead of yielding FALSE, unlike the missing-client case
                // below.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                d.a.a.a.b_2 acknowledgePurchaseParams = new d.a.a.a.b_2();
                acknowledgePurchaseParams.a = purchaseToken;
                if (billing.billingClient == null) {
                    Log.d("google-iab", "doAcknowledge: playStoreBillingClient is null");
                    c.c(Boolean.FALSE);
                } else {
                    AcknowledgeListener acknowledgePurchaseResponseListener = new AcknowledgeListener(billing, c);
                    e_2 billingClientImpl = (e_2) billing.billingClient;
                    // Each failed guard below passes a fixed w result straight to the listener.
                    // When g returns null, the listener gets e() instead. When g returns non-null,
                    // this method does not call the listener again and leaves it to the g0 and h0
                    // objects given to g.
                    if (!billingClientImpl.a()) {
                        h billingResult = w.l;
                        acknowledgePurchaseResponseListener.a(billingResult);
                    } else if (TextUtils.isEmpty(acknowledgePurchaseParams.a)) {
                        a_2.b("BillingClient", "Please provide a valid purchase token.");
                        h billingResult = w.i;
                        acknowledgePurchaseResponseListener.a(billingResult);
                    } else if (!billingClientImpl.n) {
                        h billingResult = w.b;
                        acknowledgePurchaseResponseListener.a(billingResult);
                    } else if (billingClientImpl.g(new g0(billingClientImpl, acknowledgePurchaseParams, acknowledgePurchaseResponseListener), 30000L, new h0(acknowledgePurchaseResponseListener)) == null) {
                        h billingResult = billingClientImpl.e();
                        acknowledgePurchaseResponseListener.a(billingResult);
                    }
                }
            }
            result = c.a;
        } else {
            GooglePlayPaymentHandler billing = purchaseTask.billing;
            Purchase purchase = purchaseTask.purchase;
            Objects.requireNonNull(billing);
            // Consume
            c.r c = new c.r();
            // Consuming has no already-done shortcut, so a non-null token is always required here.
            String purchaseToken = purchase.b();
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            d.a.a.a.i consumeParams = new d.a.a.a.i();
            consumeParams.a = purchaseToken;
            if (billing.billingClient == null) {
                Log.d("google-iab", "doConsume: playStoreBillingClient is null");
                c.c(Boolean.FALSE);
            } else {
                ConsumeListener consumeResponseListener = new ConsumeListener(billing, c);
                e_2 billingClientImpl = (e_2) billing.billingClient;
                // This uses the same guard pattern as acknowledging, minus the token-emptiness and
                // n checks. The listener gets w.l or e() directly, together with the token from
                // consumeParams.a.
                if (!billingClientImpl.a()) {
                    h billingResult = w.l;
                    consumeResponseListener.a(billingResult, consumeParams.a);
                } else if (billingClientImpl.g(new c0(billingClientImpl, consumeParams, consumeResponseListener), 30000L, new d0(consumeResponseListener, consumeParams)) == null) {
                    h billingResult = billingClientImpl.e();
                    consumeResponseListener.a(billingResult, consumeParams.a);
                }
            }
            result = c.a;
        }
        return result;
    }

}
