/*
 * Runs after the acknowledge-or-consume step and records the purchase token in PayCache's commit
 * cache. It does so only when that step produced TRUE and the earlier commit response carries no
 * error. The token is written both to SharedPreferences under COMMIT_CACHE and to the in-memory
 * commitCache field. Whatever happens, it returns c.i.e applied to the pair of purchase and
 * commitResult.
 */
package app.billing.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.android.billingclient.api.Purchase;

import app.net.model.ErrorResponse;
import app.garena.sdk.storage.PayCache;

import java.util.Set;

import org.json.JSONArray;

public class CommitCacheTask implements c.g_2 {

    public final PurchaseCommitTask purchaseTask;
    public final ErrorResponse commitResult;

    public CommitCacheTask(PurchaseCommitTask purchaseTask, ErrorResponse commitResult) {
        this.purchaseTask = purchaseTask;
        this.commitResult = commitResult;
    }

    @Override
    public Object a(c.i task) {
        boolean isSuccessful;
        if (task.j() || task.h()) {
            isSuccessful = false;
        } else {
            // task.i() is consulted only when neither task.j() nor task.h() is true. All three
            // checks and a TRUE result are needed before anything is cached.
            isSuccessful = task.i();
        }
        if (isSuccessful && (Boolean) task.g() && !commitResult.isError()) {
            Log.d("google-iab", "commitResp.isError(), before cache, code = " + commitResult.code);
            Context context = purchaseTask.billing.context;
            Purchase purchase = purchaseTask.purchase;
            // Purchases whose c() is "9999" or the reserved test product id android.test.purchased
            // are never cached.
            if (purchase != null && !"9999".equals(purchase.c()) && !"android.test.purchased".equals(purchase.c())) {
                // When clearIfExpired returns true, the creation time restarts at now in both
                // prefs and the in-memory copy, so the two stay in step.
                if (PayCache.clearIfExpired(context)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    SharedPreferences.Editor edit = PayCache.getInstance(context).prefs.edit();
                    edit.putLong("TIME_CREATED", currentTimeMillis);
                    edit.apply();
                    PayCache.getInstance(context).createdTime = currentTimeMillis;
                }
                String purchaseToken = purchase.b();
                Set<String> singleCommitCache = PayCache.getCommitCache(context);
                // A token that is already present leaves the prefs untouched. Otherwise the whole
                // set is rewritten as one JSON array string, for example ["t1","t2"].
                if (!singleCommitCache.contains(purchaseToken)) {
                    singleCommitCache.add(purchaseToken);
                    SharedPreferences.Editor edit2 = PayCache.getInstance(context).prefs.edit();
                    JSONArray cacheArray = new JSONArray();
                    for (String token : singleCommitCache) {
                        cacheArray.put(token);
                    }
                    edit2.putString("COMMIT_CACHE", cacheArray.toString());
                    edit2.apply();
                    PayCache.getInstance(context).commitCache = singleCommitCache;
                }
            }
        }
        return c.i.e(new Pair<>(purchaseTask.purchase, commitResult));
    }

}
