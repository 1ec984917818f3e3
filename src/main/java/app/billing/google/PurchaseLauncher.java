/*
 * Starts a purchase for one SKU by querying its details. The boolean from the previous task picks
 * the item type: "subs" for TRUE and "inapp" otherwise. The query result goes to a
 * SkuDetailsListener that shares this object's helper, callback and activity. The method always
 * returns null.
 */
package app.billing.google;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseLauncher implements c.g_2 {

    public final GooglePlayPaymentHandler helper;

    public final String sku;

    public final c.r<Boolean> callback;

    public final Activity activity;

    public PurchaseLauncher(GooglePlayPaymentHandler helper, String sku, c.r<Boolean> callback, Activity activity) {
        this.helper = helper;
        this.sku = sku;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public Object a(c.i task) {
        boolean isSubscription;
        // When task.j() or task.h() is true, task.g() is not read and the SKU is treated as
        // "inapp".
        if (task.j() || task.h()) {
            isSubscription = false;
        } else {
            isSubscription = (Boolean) task.g();
        }

        String skuType;
        if (isSubscription) {
            skuType = "subs";
        } else {
            skuType = "inapp";
        }

        List<String> skuList = Collections.singletonList(sku);
        ArrayList<String> mSkuList = new ArrayList<String>(skuList);
        d.a.a.a.l params = new d.a.a.a.l();
        params.a = skuType;
        params.b = mSkuList;

        d.a.a.a.d_2 billingClient = helper.billingClient;
        // A null client ends the flow here with FALSE, and no query is made.
        if (billingClient == null) {
            Log.d("google-iab", "launchBillingFlow: playStoreBillingClient is null");
            callback.c(Boolean.FALSE);
        } else {
            billingClient.c(params, new SkuDetailsListener(this));
        }
        return null;
    }

}
