/*
 * Receives the SKU details for one purchase and launches the buy flow. Only a zero res.a with
 * exactly one SkuDetails proceeds. It builds flow parameters with a hashed account id, checks the
 * client's capabilities, builds the extras Bundle, fetches the buy intent through
 * billingClientImpl.g and starts ProxyBillingActivity with it. Apart from the thrown argument
 * checks, each path ends by handing purchaseFlow.callback TRUE only when the final result's a is
 * zero, and FALSE otherwise. Capability failures, timeouts and exceptions are also reported to the
 * GooglePlayPaymentHandler through l(result, null). A non-zero response code in the returned
 * Bundle goes to billingClientImpl.f instead.
 */
package app.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import app.auth.AppConfig;
import app.auth.Config;
import app.auth.util.Hash;
import d.a.a.a.d_2;
import d.a.a.a.e_2;
import d.a.a.a.g_2;
import d.a.a.a.h;
import d.a.a.a.m;
import d.a.a.a.n0;
import d.a.a.a.w;
import d.g.a.b.e.f.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsListener implements m {

    /**
     * Supplies the helper, activity and callback of the launch that started this query.
     */
    public final PurchaseLauncher purchaseFlow;

    public SkuDetailsListener(PurchaseLauncher purchaseFlow) {
        this.purchaseFlow = purchaseFlow;
    }

    @Override
    public void a(h res, List<SkuDetails> skuDetailsList) {
        Log.w("google-iab", "querySkuDetailsAsync, responseCode = " + res.a + ", skuDetailsList = " + skuDetailsList);
        // Exactly one SKU is required, which matches the single SKU that PurchaseLauncher queries.
        if (res.a == 0 && skuDetailsList != null && skuDetailsList.size() == 1) {
            SkuDetails skuDetails = skuDetailsList.get(0);
            ArrayList<SkuDetails> mSkuDetailsList = new ArrayList<>();
            mSkuDetailsList.add(skuDetails);
            AppConfig appConfig = AppConfig.getInstance();
            String obfuscatedAccountId = null;
            // The account id is the hash of the account key followed by the package name. With no
            // AppConfig or an empty key it stays null, and no accountId extra is sent.
            if (appConfig != null && !TextUtils.isEmpty(appConfig.getAccountKey())) {
                String ogKey = appConfig.getAccountKey() + purchaseFlow.helper.context.getPackageName();
                obfuscatedAccountId = Hash.hash(ogKey);
                if (Config.envMode == 2) {
                    Log.d("google-iab", "Original key: " + ogKey + ", Account ID: " + obfuscatedAccountId);
                }
            }

            // The client is read from the helper again at response time rather than carried over
            // from the query.
            d_2 billingClient = purchaseFlow.helper.billingClient;
            if (billingClient == null) {
                Log.d("google-iab", "Inside querySkuDetailsAsync: playStoreBillingClient is null");
                purchaseFlow.callback.c(Boolean.FALSE);
            } else {
                Activity activity = purchaseFlow.activity;

                // These checks throw IllegalArgumentException rather than reporting FALSE, so
                // callback is not called on those paths.
                if (mSkuDetailsList.isEmpty()) {
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                }
                int length = mSkuDetailsList.size();
                for (int i = 0; i < length; i++) {
                    if (mSkuDetailsList.get(i) == null) {
                        throw new IllegalArgumentException("SKU cannot be null.");
                    }
                }
                if (mSkuDetailsList.size() > 1) {
                    SkuDetails firstSku = mSkuDetailsList.get(0);
                    String skuType = firstSku.b();
                    int length2 = mSkuDetailsList.size();
                    for (int i = 0; i < length2; i++) {
                        if (!skuType.equals(mSkuDetailsList.get(i).b())) {
                            throw new IllegalArgumentException("SKUs should have the same type.");
                        }
                    }
                    String packageName = firstSku.c();
                    int length3 = mSkuDetailsList.size();
                    for (int i = 0; i < length3; i++) {
                        if (!packageName.equals(mSkuDetailsList.get(i).c())) {
                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                        }
                    }
                }

                g_2 flowParams = new g_2();
                // Flag a is set whenever the SKU's c() is non-empty, and on its own it makes
                // containsExtraParams true even without an account id.
                flowParams.a = !mSkuDetailsList.get(0).c().isEmpty();
                flowParams.b = obfuscatedAccountId;
                flowParams.e = null;
                flowParams.c = null;
                flowParams.d = null;
                flowParams.f = 0;
                flowParams.g = mSkuDetailsList;
                flowParams.h = false;

                e_2 billingClientImpl = (e_2) billingClient;
                h result;
                // Leaving this block early skips the purchases-updated notification.
                launchFlow:
                {
                    // result is assigned on every path through this block and read after it to
                    // choose the callback value. Each guard failure also notifies the handler
                    // reached through billingClientImpl.d_4.b.a.
                    if (!billingClientImpl.a()) {
                        result = w.l;
                        ((GooglePlayPaymentHandler) billingClientImpl.d_4.b.a).l(result, null);
                    } else {
                        // firstSku and itemType come from this copy. itemType drives both the
                        // subscription check and the item type passed to the callables.
                        List<SkuDetails> skuList = new ArrayList<>(flowParams.g);
                        SkuDetails firstSku = skuList.get(0);
                        String itemType = firstSku.b();
                        // Subscriptions are refused with w.n when i is false, while in-app items
                        // skip this check.
                        if (itemType.equals("subs") && !billingClientImpl.i) {
                            a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                            result = w.n;
                            ((GooglePlayPaymentHandler) billingClientImpl.d_4.b.a).l(result, null);
                        } else {
                            String skuToReplace = flowParams.c;
                            // For example, with an account id set, flowParams.b is non-null, so
                            // containsExtraParams is true. A client whose l is false then fails
                            // with w.g before any buy intent is built.
                            boolean containsExtraParams = flowParams.h || flowParams.b != null || flowParams.e != null
                                    || flowParams.f != 0 || flowParams.a;
                            // skuToReplace comes from flowParams.c, so a replacement request needs
                            // j, otherwise it fails with w.o.
                            if (skuToReplace != null && !billingClientImpl.j) {
                                a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                                result = w.o;
                                ((GooglePlayPaymentHandler) billingClientImpl.d_4.b.a).l(result, null);
                            } else if (containsExtraParams && !billingClientImpl.l) {
                                a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                                result = w.g;
                                ((GooglePlayPaymentHandler) billingClientImpl.d_4.b.a).l(result, null);
                            } else if (skuList.size() > 1 && !billingClientImpl.q) {
                                a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                                result = w.p;
                                ((GooglePlayPaymentHandler) billingClientImpl.d_4.b.a).l(result, null);
                            } else {
                                String skuListText = "";
                                // Joins the SKUs' string forms with ", " between them: two SKUs A
                                // and B give "A, B", and one SKU gives just its own text. The
                                // joined text is only used in log messages.
                                for (int i = 0; i < skuList.size(); i++) {
                                    String previous = String.valueOf(skuListText);
                                    String current = String.valueOf(skuList.get(i));
                                    skuListText = new StringBuilder(previous.length() + current.length()).append(previous).append(current).toString();
                                    if (i < skuList.size() - 1) {
                                        skuListText = String.valueOf(skuListText).concat(", ");
                                    }
                                }
                                a_2.a("BillingClient", new StringBuilder(String.valueOf(skuListText).length() + 41 + itemType.length()).append("Constructing buy intent for ").append(skuListText).append(", item type: ").append(itemType).toString());
                                notifyListener:
                                {
                                    Callable buyIntentCallable;
                                    // With l true, the extras Bundle and an n0 callable are built.
                                    // Otherwise an n callable, given the flow params and first
                                    // SKU, or an o callable, given the first SKU and item type, is
                                    // used without any Bundle.
                                    if (billingClientImpl.l) {
                                        boolean enableExtraParams = billingClientImpl.n;
                                        boolean subscriptionUpdate = billingClientImpl.s;
                                        // The version string comes from the client's b field and
                                        // is added on every l path.
                                        String playBillingLibraryVersion = billingClientImpl.b;
                                        Bundle buyIntentExtraParams = new Bundle();
                                        buyIntentExtraParams.putString("playBillingLibraryVersion", playBillingLibraryVersion);
                                        // Optional extras are added only when set, so an unset
                                        // field leaves its key absent rather than stored as an
                                        // empty value.
                                        if (flowParams.f != 0) {
                                            buyIntentExtraParams.putInt("prorationMode", flowParams.f);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.b)) {
                                            buyIntentExtraParams.putString("accountId", flowParams.b);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.e)) {
                                            buyIntentExtraParams.putString("obfuscatedProfileId", flowParams.e);
                                        }
                                        if (flowParams.h) {
                                            buyIntentExtraParams.putBoolean("vr", true);
                                        }
                                        if (!TextUtils.isEmpty(flowParams.c)) {
                                            buyIntentExtraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(flowParams.c)));
                                        }
                                        if (!TextUtils.isEmpty(flowParams.d)) {
                                            buyIntentExtraParams.putString("oldSkuPurchaseToken", flowParams.d);
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            buyIntentExtraParams.putString("paymentsSessionData", null);
                                        }
                                        if (enableExtraParams && subscriptionUpdate) {
                                            buyIntentExtraParams.putBoolean("enablePendingPurchases", true);
                                        }
                                        // The first SKU's own non-empty d() token is sent singly
                                        // as skuDetailsToken, as well as inside skuDetailsTokens.
                                        if (!firstSku.d().isEmpty()) {
                                            buyIntentExtraParams.putString("skuDetailsToken", firstSku.d());
                                        }

                                        // offerIdTokens, offerIds and offerTypes get one entry per
                                        // SKU, even an empty string or zero, so their indexes line
                                        // up with skuList. skuDetailsTokens keeps only non-empty
                                        // tokens and may be shorter.
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> offerIdTokens = new ArrayList<>();
                                        ArrayList<String> offerIds = new ArrayList<>();
                                        ArrayList<Integer> offerTypes = new ArrayList<>();
                                        int count = skuList.size();
                                        boolean hasToken = false;
                                        boolean hasOfferIds = false;
                                        boolean hasTypes = false;
                                        for (int i = 0; i < count; i++) {
                                            SkuDetails sku = skuList.get(i);
                                            if (!sku.d().isEmpty()) {
                                                skuDetailsTokens.add(sku.d());
                                            }
                                            String originalJson = sku.a;
                                            String offerIdToken = "";
                                            // The offer_id_token is read from the raw JSON string
                                            // a. If that string does not parse, the token stays
                                            // empty and the SKU counts as having none.
                                            try {
                                                offerIdToken = new JSONObject(originalJson).optString("offer_id_token");
                                            } catch (JSONException e) {
                                            }
                                            String offerId = sku.b.optString("offer_id");
                                            int offerType = sku.b.optInt("offer_type");
                                            offerIdTokens.add(offerIdToken);
                                            hasToken |= !TextUtils.isEmpty(offerIdToken);
                                            offerIds.add(offerId);
                                            hasOfferIds |= !TextUtils.isEmpty(offerId);
                                            offerTypes.add(Integer.valueOf(offerType));
                                            hasTypes |= offerType != 0;
                                        }
                                        if (!skuDetailsTokens.isEmpty()) {
                                            buyIntentExtraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        // Each list is sent only if at least one SKU had a
                                        // non-empty or non-zero value. Offer tokens also need q;
                                        // without it the flow stops with w.h before any buy intent
                                        // is fetched.
                                        if (hasToken) {
                                            if (!billingClientImpl.q) {
                                                result = w.h;
                                                break notifyListener;
                                            }
                                            buyIntentExtraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                        }

                                        if (hasOfferIds) {
                                            buyIntentExtraParams.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                                        }
                                        if (hasTypes) {
                                            buyIntentExtraParams.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                                        }
                                        boolean hasSkuPackageName;
                                        // hasSkuPackageName feeds the choice of
                                        // subscriptionUpdateType below.
                                        if (!TextUtils.isEmpty(firstSku.c())) {
                                            buyIntentExtraParams.putString("skuPackageName", firstSku.c());
                                            hasSkuPackageName = true;
                                        } else {
                                            hasSkuPackageName = false;
                                        }
                                        if (!TextUtils.isEmpty(null)) {
                                            buyIntentExtraParams.putString("accountName", null);
                                        }
                                        if (skuList.size() > 1) {
                                            // Holds every SKU after the first. The first SKU
                                            // reaches the callable through firstSku.
                                            ArrayList<String> additionalSkus = new ArrayList<>(skuList.size() - 1);
                                            for (int i = 1; i < skuList.size(); i++) {
                                                additionalSkus.add(skuList.get(i).a());
                                            }
                                            buyIntentExtraParams.putStringArrayList("additionalSkus", additionalSkus);
                                        }
                                        // A PROXY_PACKAGE extra on the launching activity's intent
                                        // is forwarded with that package's versionName. If the
                                        // package manager does not know the package, the text
                                        // "package not found" is sent instead.
                                        if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                            String stringExtra = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                            buyIntentExtraParams.putString("proxyPackage", stringExtra);
                                            try {
                                                buyIntentExtraParams.putString("proxyPackageVersion", billingClientImpl.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                            } catch (PackageManager.NameNotFoundException e) {
                                                buyIntentExtraParams.putString("proxyPackageVersion", "package not found");
                                            }
                                        }
                                        // The first match wins: r with a package name gives 15,
                                        // else n gives 9, else h gives 7, else 6. For example, r
                                        // false and n true yield 9 regardless of h.
                                        int subscriptionUpdateType = billingClientImpl.r && hasSkuPackageName ? 15 : billingClientImpl.n ? 9 : flowParams.h ? 7 : 6;
                                        buyIntentCallable = new n0(billingClientImpl, subscriptionUpdateType, firstSku, itemType, flowParams, buyIntentExtraParams);
                                    } else {
                                        buyIntentCallable = skuToReplace != null
                                                ? new d.a.a.a.n(billingClientImpl, flowParams, firstSku)
                                                : new d.a.a.a.o(billingClientImpl, firstSku, itemType);
                                    }
                                    // The callable runs through g, and its result is awaited for
                                    // at most 5000 ms. If g returns null, the get call throws
                                    // NullPointerException, which the general catch turns into
                                    // w.l.
                                    Future bundleFuture = billingClientImpl.g(buyIntentCallable, 5000L, null);

                                    try {
                                        Bundle buyIntentBundle = (Bundle) bundleFuture.get(5000L, TimeUnit.MILLISECONDS);
                                        int responseCode = a_2.d(buyIntentBundle, "BillingClient");
                                        String debugMessage = a_2.e(buyIntentBundle, "BillingClient");
                                        // A non-zero code from the Bundle is wrapped in a new h
                                        // with its debug message and sent to billingClientImpl.f.
                                        // Leaving launchFlow then skips the l notification.
                                        if (responseCode != 0) {
                                            a_2.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                                            result = new h();
                                            result.a = responseCode;
                                            result.b = debugMessage;
                                            billingClientImpl.f(result);
                                            break launchFlow;
                                        }

                                        // On success, the PendingIntent stored under BUY_INTENT is
                                        // handed to ProxyBillingActivity, started from the
                                        // caller's activity.
                                        Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                        intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                        activity.startActivity(intent);
                                    } catch (TimeoutException | CancellationException e) {
                                        String skuText = String.valueOf(skuListText);
                                        a_2.b("BillingClient", new StringBuilder(skuText.length() + 68).append("Time out while launching billing flow: ; for sku: ").append(skuText).append("; try to reconnect").toString());
                                        result = w.m;
                                        break notifyListener;
                                    } catch (Exception e) {
                                        String skuText = String.valueOf(skuListText);
                                        a_2.b("BillingClient", new StringBuilder(skuText.length() + 69).append("Exception while launching billing flow: ; for sku: ").append(skuText).append("; try to reconnect").toString());
                                        result = w.l;
                                        break notifyListener;
                                    }
                                    // A launched flow ends with w.k and leaves launchFlow
                                    // directly, so the handler's l is not called for it. The
                                    // callback value then depends only on w.k's a.
                                    result = w.k;
                                    break launchFlow;
                                }
                                ((GooglePlayPaymentHandler) billingClientImpl.d_4.b.a).l(result, null);
                            }
                        }
                    }
                }

                // The outcome reported to callback comes from result alone: zero gives TRUE, and
                // anything else logs the code and gives FALSE.
                if (result.a == 0) {
                    purchaseFlow.callback.c(Boolean.TRUE);
                } else {
                    Log.w("google-iab", "onSkuDetailsResponse, res.getResponseCode() = " + result.a);
                    purchaseFlow.callback.c(Boolean.FALSE);
                }
            }
        } else {
            // Reached for a non-zero res.a, a null list, or a list whose size is not one. Only
            // res.b is logged, and nothing is sent to the billing client.
            Log.e("google-iab", res.b);
            purchaseFlow.callback.c(Boolean.FALSE);
        }
    }

}
