/*
 * Acts as a callback object whose four constructor values each entry point reads in its own way.
 * apply runs the stored SQL on the database it is given, then passes the cursor to o_2.r along
 * with an m2.a_2 built from the other values. then forwards the completed task and the stored
 * values to ConfigFetchHandler.a. launchBillingFlow continues a GooglePayManager purchase after a
 * product details query. It turns the single product into billing flow params, checks the client's
 * feature flags in a fixed order, builds the buy-intent Bundle, waits up to 5000 ms for the
 * request and, on success, starts ProxyBillingActivity. A failed result is posted through the
 * client's handler and also ends the pay step with onPayStepResult(1).
 */
package app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import o2.o_2;

import o3.r_2;

import w0.j_2;
import w0.l_2;

/**
 * The four untyped fields mean different things per method: apply, then and launchBillingFlow
 * each cast them to other types. A mismatch throws ClassCastException.
 */
public final class BillingFlowTask implements o_2.a_2, v3.a_2 {
    /**
     * The store in apply, the ConfigFetchHandler in then, and the GooglePayManager in
     * launchBillingFlow.
     */
    public final Object target;
    /**
     * The entry map in apply, the first v3.i_2 task in then, and the Activity that starts the
     * purchase screen in launchBillingFlow.
     */
    public final Object extra;
    /**
     * The SQL text in apply, the second v3.i_2 task in then, and the account id sent as accountId
     * in launchBillingFlow.
     */
    public final Object query;
    public final Object callbackArg;

    @Override
    public final Object apply(Object source) {
        final o_2 store = (o_2) target;
        final String sql = (String) query;
        final Map entries = (Map) extra;
        final k2.a_2.a_3 builder = (k2.a_2.a_3) callbackArg;
        final SQLiteDatabase database = (SQLiteDatabase) source;
        return (k2.a_2) o_2.r(database.rawQuery(sql, new String[0]), new m2.a_2(store, entries, builder, 4));
    }

    @Override
    public final Object then(v3.i_2 task) {
        return ConfigFetchHandler.a((ConfigFetchHandler) target, (v3.i_2) extra, (v3.i_2) query, (Date) callbackArg, task);
    }

    /**
     * The values are stored without checks, so the method called later decides how they are read.
     */
    public BillingFlowTask(Object target, Object extra, Object query, Object callbackArg) {
        this.target = target;
        this.extra = extra;
        this.query = query;
        this.callbackArg = callbackArg;
    }

    /**
     * Called with the outcome of the product details query. On success nothing is reported from
     * here; any failure ends the pay step with onPayStepResult(1).
     */
    public final void launchBillingFlow(w0.d_2 result, ArrayList product_details) {
        final GooglePayManager manager = (GooglePayManager) target;
        final Activity activity = (Activity) extra;
        String obfuscated_account_id = (String) query;
        String obfuscated_profile_id = (String) callbackArg;
        // Zero products and several products both count as failure, so an OK response with
        // product_count=2 still logs and reports 1.
        if (result.a != BillingClient.BillingResponseCode.OK || product_details.size() != 1) {
            Log.e(manager.logTag, String.format(
                    "GooglePayManager::payStepQueryProduct: queryProductDetailsAsync() failed: response_code=[%d] product_count=[%d]",
                    result.a, product_details.size())
            );
            manager.onPayStepResult(1);
        } else {
            w0.g_2 product_detail = (w0.g_2) product_details.get(0);

            Log.d(manager.logTag, "GooglePayManager::payStepLaunchBillingFlow");
            final w0.c_2.a_2.a_3 paramsBuilder = new w0.c_2.a_2.a_3();
            paramsBuilder.a = product_detail;
            // The offer token comes from the product's a() value when it exists; when it is
            // absent, b stays null and the check below throws.
            if (product_detail.a() != null) {
                paramsBuilder.b = product_detail.a().a;
            }
            // These exceptions are not caught in this method, so they propagate to the caller and
            // onPayStepResult is not called.
            if (paramsBuilder.a == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (paramsBuilder.b == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }

            // Builds a one-element list of ProductDetailsParams; paramsList is a mutable copy.
            final Object[] paramsArray = {new w0.c_2.a_2(paramsBuilder)};
            final ArrayList<Object> singleParams = new ArrayList<>(1);
            final Object firstParams = paramsArray[0];
            Objects.requireNonNull(firstParams);
            singleParams.add(firstParams);
            final List<Object> productDetailsParamsList = Collections.unmodifiableList(singleParams);
            final ArrayList<Object> paramsList = new ArrayList<>(productDetailsParamsList);
            if (obfuscated_account_id == null) {
                obfuscated_account_id = null;
            }
            if (obfuscated_profile_id == null) {
                obfuscated_profile_id = null;
            }
            // paramsList holds exactly the one element added above, so hasProducts is true at this
            // point.
            final boolean hasProducts = !paramsList.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            final w0.c_2.a_2 productDetailsParams = (w0.c_2.a_2) paramsList.get(0);
            // The first entry is only checked for null; every later entry must share its type
            // unless the later entry is play_pass_subs.
            for (int i = 0; i < paramsList.size(); i++) {
                final w0.c_2.a_2 detailsParams = (w0.c_2.a_2) paramsList.get(i);
                if (detailsParams == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                } else if (i != 0) {
                    // All the product in the list should have same product type
                    final String type = detailsParams.a.d;
                    if (!type.equals(productDetailsParams.a.d)
                            && !type.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            // optString returns an empty string when packageName is missing from the product JSON,
            // so the comparisons below never see null.
            final String sPackageName = productDetailsParams.a.b.optString("packageName");

            // All the product in the list should have same package name
            for (Object item : paramsList) {
                final w0.c_2.a_2 params = (w0.c_2.a_2) item;
                String firstType = productDetailsParams.a.d;
                String type = params.a.d;
                // Any pair that involves play_pass_subs skips the package check; the first entry
                // is also compared with itself, which always matches.
                if (firstType.equals("play_pass_subs") || type.equals("play_pass_subs")) {
                    continue;
                } else if (!sPackageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            final w0.c_2 billingFlowParams = new w0.c_2();
            // a is true only when the first product names a non-empty packageName, and a true
            // value counts below as an extra param that needs client.j.
            billingFlowParams.a = hasProducts
                    && !((w0.c_2.a_2) paramsList.get(0)).a.b.optString("packageName").isEmpty();
            billingFlowParams.b = obfuscated_account_id;
            billingFlowParams.c = obfuscated_profile_id;
            // TextUtils.isEmpty treats null as empty, so both flags are false and the either-or
            // rule below passes.
            final boolean hasOldSku = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            final boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldSku && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            final w0.c_2.b_2 subscriptionUpdateParams = new w0.c_2.b_2();
            // A null old token and mode 0 mean no subscription replacement, so neither
            // oldSkuPurchaseToken nor prorationMode is added to the bundle.
            subscriptionUpdateParams.a = null;
            subscriptionUpdateParams.b = 0;
            billingFlowParams.d = subscriptionUpdateParams;
            billingFlowParams.f = new ArrayList<>();
            billingFlowParams.g = false;
            // e holds the product params list, and the launch step iterates it and sends it to the
            // client.
            billingFlowParams.e = r_2.t(paramsList);

            final w0.a_2 client = manager.billingClient;
            final boolean clientReady = client.g();
            final Handler handler = client.c;
            w0.d_2 inAppBillingSupported;
            // Results of a flow that did not reach the purchase screen are posted through the handler
            boolean postResult = true;
            // Each break out of this block leaves inAppBillingSupported holding the result, and
            // postResult stays true so the result gets posted below.
            launch: {
                if (!clientReady) {
                    // A client that is not ready gets the same result, w0.o_2.h, that an exception
                    // during launch gets below.
                    inAppBillingSupported = w0.o_2.h;
                    break launch;
                }
                final ArrayList some_list = new ArrayList<>();
                // f was set to an empty list above, so skuDetails is null and only the
                // ProductDetails path is taken.
                some_list.addAll(billingFlowParams.f);
                final r_2 flowParamsList = billingFlowParams.e;
                final Iterator skuIterator = some_list.iterator();
                final SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                final Iterator paramsIterator = flowParamsList.iterator();
                // The first product param, which is never null here because flowParamsList holds
                // the single checked entry.
                final w0.c_2.a_2 details_param = (w0.c_2.a_2) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                // Only ProductDetails-based purchases are handled
                if (skuDetails != null) {
                    throw null;
                }
                final w0.g_2 productDetails = details_param.a;
                final String productId = productDetails.c;
                final String productType = productDetails.d;
                // The checks run in order and the first failing one picks the result:
                // subscriptions need client.h, any extra param needs client.j, several SKUs need
                // client.n, and ProductDetails needs client.o.
                if (productType.equals("subs") && !client.h) {
                    o3.i_2.f("BillingClient", "Current client doesn't support subscriptions.");
                    inAppBillingSupported = w0.o_2.j;
                } else if (!(billingFlowParams.b == null
                        && billingFlowParams.c == null
                        && billingFlowParams.d.b == 0
                        && !billingFlowParams.a
                        && !billingFlowParams.g)
                        && !client.j) {
                    o3.i_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                    inAppBillingSupported = w0.o_2.e;
                } else if (some_list.size() > 1 && !client.n) {
                    o3.i_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
                    inAppBillingSupported = w0.o_2.k;
                } else if (!flowParamsList.isEmpty() && !client.o) {
                    o3.i_2.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    inAppBillingSupported = w0.o_2.m;
                } else {
                    Callable task_callable;
                    // With client.j a full Bundle of extras is sent through w0.i_2 at a chosen API
                    // version; without it, j_2 gets only the product id and type.
                    if (client.j) {
                        final boolean pendingPurchasesApi = client.k;
                        final boolean pendingPurchasesEnabled = client.p;
                        final boolean alternativeBilling = client.q;
                        Bundle bundle = new Bundle();
                        bundle.putString("playBillingLibraryVersion", client.b);
                        final int prorationMode = billingFlowParams.d.b;
                        // d.b was set to 0 above, so prorationMode is not put in the bundle.
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode);
                        }
                        // TextUtils.isEmpty treats null and "" the same, so an empty account id or
                        // profile id is left out.
                        if (!TextUtils.isEmpty(billingFlowParams.b)) {
                            bundle.putString("accountId", billingFlowParams.b);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.c)) {
                            bundle.putString("obfuscatedProfileId", billingFlowParams.c);
                        }
                        if (billingFlowParams.g) {
                            bundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.d.a)) {
                            bundle.putString("oldSkuPurchaseToken", billingFlowParams.d.a);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("originalExternalTransactionId", null);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("paymentsPurchaseParams", null);
                        }
                        // enablePendingPurchases is sent only when both client flags are set.
                        if (pendingPurchasesApi && pendingPurchasesEnabled) {
                            bundle.putBoolean("enablePendingPurchases", true);
                        }
                        if (alternativeBilling) {
                            bundle.putBoolean("enableAlternativeBilling", true);
                        }
                        // some_list is empty here, so the ProductDetails branch below builds the
                        // lists.
                        if (!some_list.isEmpty()) {
                            final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            final Iterator skuDetailsIterator = some_list.iterator();
                            if (skuDetailsIterator.hasNext()) {
                                skuDetailsIterator.next();
                                throw null;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (some_list.size() > 1) {
                                final ArrayList<String> additionalSkuList = new ArrayList<>(some_list.size() - 1);
                                final ArrayList<String> additionalSkuTypeList = new ArrayList<>(some_list.size() - 1);
                                if (1 < some_list.size()) {
                                    some_list.get(1);
                                    throw null;
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkuList);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypeList);
                            }
                        } else {
                            // Needs flowParamsList to hold an entry; a size of 0 gives capacity
                            // -1 and throws IllegalArgumentException.
                            final ArrayList<String> additionalSkuList = new ArrayList<>(flowParamsList.size() - 1);
                            final ArrayList<String> additionalSkuTypeList = new ArrayList<>(flowParamsList.size() - 1);
                            final ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            final ArrayList<String> offerIdTokens = new ArrayList<>();
                            final ArrayList<String> serializedDocIds = new ArrayList<>();
                            // For each product, this adds its f token if non-empty, always adds
                            // its offer token, and adds its g doc id if non-empty. Products after
                            // the first also go to additionalSkus with their types, so with one
                            // product that list stays empty and is not put.
                            for (int index = 0; index < flowParamsList.size(); index++) {
                                final w0.c_2.a_2 params = (w0.c_2.a_2) flowParamsList.get(index);
                                w0.g_2 details = params.a;
                                if (!details.f.isEmpty()) {
                                    skuDetailsTokens.add(details.f);
                                }
                                // Never null here, because the builder check above rejects a null
                                // offer token.
                                offerIdTokens.add(params.b);

                                final String serializedDocId = details.g;
                                if (!TextUtils.isEmpty(serializedDocId)) {
                                    serializedDocIds.add(serializedDocId);
                                }

                                if (index > 0) {
                                    additionalSkuList.add(((w0.c_2.a_2) flowParamsList.get(index)).a.c);
                                    additionalSkuTypeList.add(((w0.c_2.a_2) flowParamsList.get(index)).a.d);
                                }
                            }
                            // This key is always put, which makes the client.l check below apply
                            // to every ProductDetails purchase.
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!serializedDocIds.isEmpty()) {
                                bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                            }
                            if (!additionalSkuList.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkuList);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypeList);
                            }
                        }
                        // A client without l stops here with w0.o_2.l, which is posted below
                        // because postResult is still true.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.l) {
                            inAppBillingSupported = w0.o_2.l;
                            break launch;
                        }
                        if (skuDetails != null) {
                            throw null;
                        }
                        final boolean hasSkuPackageName;
                        // hasSkuPackageName is one of the inputs to the API version chosen below.
                        if (!TextUtils.isEmpty(productDetails.b.optString("packageName"))) {
                            bundle.putString("skuPackageName", productDetails.b.optString("packageName"));
                            hasSkuPackageName = true;
                        } else {
                            hasSkuPackageName = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        // The proxy package comes from the launching activity's intent extra. If
                        // the package manager from client.e cannot find it, the version becomes
                        // "package not found" and the flow goes on.
                        Intent intent = activity.getIntent();
                        if (intent == null) {
                            o3.i_2.f("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            final String intentProxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", intentProxyPackage);
                            try {
                                bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(intentProxyPackage, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // API version is 17 with client.o and at least one product, else 15 with
                        // client.m and a package name, else 9 with client.k, else 6. Here the list
                        // is never empty, so client.o alone selects 17.
                        final int apiVersion = client.o && !flowParamsList.isEmpty()
                                ? 17
                                : client.m && hasSkuPackageName ? 15 : client.k ? 9 : 6;
                        task_callable = new w0.i_2(client, apiVersion, productId, productType, billingFlowParams, bundle);
                    } else {
                        task_callable = new j_2(client, productId, productType, 0);
                    }
                    // Hands the callable to client.j along with 5000 and the handler, then blocks
                    // for up to 5000 ms for the response Bundle.
                    Future future = client.j(task_callable, 5000L, null, handler);
                    try {
                        final Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                        // The response code and debug message are both read from the Bundle by
                        // o3.i_2 helpers.
                        final int responseCode = o3.i_2.a("BillingClient", response);
                        final String debugMessage = o3.i_2.d("BillingClient", response);
                        // A non-zero code builds its own result and posts it here; postResult is
                        // then set to false, so the result is not posted a second time below.
                        if (responseCode != 0) {
                            o3.i_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            inAppBillingSupported = new w0.d_2();
                            inAppBillingSupported.a = responseCode;
                            inAppBillingSupported.b = debugMessage;
                            // Thread.interrupted() clears the interrupt flag as it reads it, so an
                            // interrupted thread skips the post and continues with the flag
                            // cleared.
                            if (!Thread.interrupted()) {
                                handler.post(new l_2(1, client, inAppBillingSupported));
                            }
                        } else {
                            // Code 0 wraps the BUY_INTENT PendingIntent from the response in an
                            // intent for ProxyBillingActivity and starts it from the caller's
                            // activity.
                            Intent buyIntent = new Intent(activity, ProxyBillingActivity.class);
                            buyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                            activity.startActivity(buyIntent);
                            inAppBillingSupported = w0.o_2.g;
                        }
                        // Reached after both response outcomes: success posts nothing, and an
                        // error code was already posted above.
                        postResult = false;
                    } catch (TimeoutException | CancellationException e) {
                        o3.i_2.g("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                        inAppBillingSupported = w0.o_2.i;
                    } catch (Exception e) {
                        o3.i_2.g("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                        inAppBillingSupported = w0.o_2.h;
                    }
                }
            }
            // Posts the result of every early break and caught exception.
            if (postResult && !Thread.interrupted()) {
                handler.post(new l_2(1, client, inAppBillingSupported));
            }
            // Any non-OK result, whether posted or not, also ends the pay step with result 1.
            if (inAppBillingSupported.a != BillingClient.BillingResponseCode.OK) {
                Log.e(manager.logTag, String.format(
                        "GooglePayManager::payStepLaunchBillingFlow: launchBillingFlow() failed: response_code=[%d]",
                        inAppBillingSupported.a)
                );
                manager.onPayStepResult(1);
            }
        }
    }
}
