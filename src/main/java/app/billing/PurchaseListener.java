/*
 * Handles purchase updates and restore results for a GooglePayManager. When a pay step is active,
 * it maps the outcome to onPayStepResult codes: 2 for cancelled, 1 for failure and 3 for pending.
 * A purchased item is stored in the local database and then consumed, and its ConsumeCallback
 * finishes the step. Outside a pay step, and during a restore, purchased items go to
 * backgroundConsumeProduct.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class PurchaseListener {
    public final GooglePayManager manager;

    public PurchaseListener(GooglePayManager manager) {
        this.manager = manager;
    }

    public final void onPurchasesUpdated(w0.d_2 result, List<Purchase> purchases) {
        final GooglePayManager manager = this.manager;
        Log.d(manager.logTag, String.format(
                "GoogleAccountManager::onEventPurchasesUpdated: response_code=[%d] purchase_count=[%d]",
                result.a, purchases != null ? purchases.size() : 0)
        );

        // A set payStepCallback marks a purchase started by the user; otherwise the update is
        // handled in the background.
        if (manager.payStepCallback != null) {
            // User buy a product
            if (result.a == BillingClient.BillingResponseCode.USER_CANCELED) {
                manager.onPayStepResult(2);
            } else if (result.a != BillingClient.BillingResponseCode.OK || purchases.size() <= 0) {
                manager.onPayStepResult(1);
            } else {
                final Purchase purchase = purchases.get(0);
                // A purchase that is neither purchased nor pending ends the method without an
                // onPayStepResult call.
                if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                    Log.d(manager.logTag, String.format(
                            "GooglePayManager::payStepConsumeProduct: purchase=[%s]", purchase.a
                    ));
                    // Only the purchase's first product id is stored and passed on to the consume
                    // callback.
                    final String product_id = (String) purchase.a().get(0);
                    // The purchase is saved before consuming, so a failed insert reports 1 and no
                    // consume is sent.
                    if (!manager.purchaseDatabase.insertPurchase(purchase.c(), product_id)) {
                        Log.e(manager.logTag, "GooglePayManager::payStepConsumeProduct: insert purchase to local database failed");
                        manager.onPayStepResult(1);
                    } else {
                        new w0.e.a_2();
                        final String purchaseToken = purchase.c();
                        if (purchaseToken == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        final w0.e consumeParams = new w0.e();
                        consumeParams.a = purchaseToken;
                        // Mode 1 routes the consume result to ConsumeCallback's pay-step branch.
                        manager.billingClient.f(consumeParams, new ConsumeCallback(manager, product_id, 1));
                    }
                } else if (purchase.b() == Purchase.PurchaseState.PENDING) {
                    manager.onPayStepResult(3);
                }
            }
        } else {
            // Background Billing
            if (result.a == BillingClient.BillingResponseCode.OK && purchases.size() > 0) {
                final Purchase purchase = purchases.get(0);
                if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                    manager.backgroundConsumeProduct(purchase);
                }
            }
        }
    }

    public final void onRestorePurchases(w0.d_2 result, List<Purchase> purchases) {
        GooglePayManager manager = this.manager;
        if (result.a != BillingClient.BillingResponseCode.OK) {
            Log.e(manager.logTag, String.format(
                    "GooglePayManager::restorePay: queryPurchasesAsync() failed: response_code=[%d]", result.a
            ));
        } else {
            Log.d(manager.logTag, "GooglePayManager::restorePay: queryPurchasesAsync() success");
            // Every purchased item is consumed, not only the first; items in other states are
            // skipped.
            for (Purchase purchase : purchases) {
                if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                    manager.backgroundConsumeProduct(purchase);
                }
            }
        }
    }
}
