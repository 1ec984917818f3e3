/*
 * Handles the ErrorResponse from the commit step for one purchase. A purchase whose a() equals 1,
 * with a non-error response, goes on to a chain of isProductAvailable, AcknowledgeOrConsumeTask
 * and CommitCacheTask. A response with code 3 instead stores the current time in PrefsStore, keyed
 * by the purchase token. In that pending case and every other case, the result is simply c.i.e of
 * the purchase and response pair.
 */
package app.billing.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.android.billingclient.api.Purchase;

import app.net.model.ErrorResponse;
import app.sdk.storage.PrefsStore;

import java.util.Objects;

public class PurchaseCommitTask implements c.g_2 {

    public final GooglePlayPaymentHandler billing;
    public final Purchase purchase;

    public PurchaseCommitTask(GooglePlayPaymentHandler billing, Purchase purchase) {
        this.billing = billing;
        this.purchase = purchase;
    }

    @Override
    public Object a(c.i task) {
        ErrorResponse response = (ErrorResponse) task.g();
        c.i mResp = c.i.e(new Pair<Purchase, ErrorResponse>(purchase, response));
        boolean isPurchased = purchase.a() == 1;
        // A null response counts as neither normal nor pending, so only the default pair is
        // returned.
        boolean isNormal = response != null && !response.isError();
        // 3 is the pending transaction result code
        boolean isPending = response != null && 3 == response.code;
        Log.d("google-iab", "after doCommit, isPurchased = " + isPurchased + ", isNormal = " + isNormal + ", isPending = " + isPending + ", rstCode = " + (response != null ? response.code : null));
        if (isPurchased && isNormal) {
            GooglePlayPaymentHandler billing = this.billing;
            Purchase purchase = this.purchase;
            Objects.requireNonNull(billing);
            c.i isProductAvailableTask;
            if (purchase == null) {
                isProductAvailableTask = c.i.e(Boolean.FALSE);
            } else {
                isProductAvailableTask = billing.isProductAvailable(purchase.c());
            }
            // Both continuations run via c.i.b. The pair that finally comes out is built by
            // CommitCacheTask from this purchase and this response.
            mResp = isProductAvailableTask.d(new AcknowledgeOrConsumeTask(this), c.i.b, null).d(new CommitCacheTask(this, response), c.i.b, null);
        } else if (isPending) {
            PrefsStore instance = PrefsStore.get(billing.context);
            Context context = billing.context;
            String purchaseToken = purchase.b();
            Objects.requireNonNull(instance);
            SharedPreferences.Editor edit = PrefsStore.get(context).prefs.edit();
            edit.putLong(purchaseToken, System.currentTimeMillis());
            edit.apply();
        }
        return mResp;
    }
}
