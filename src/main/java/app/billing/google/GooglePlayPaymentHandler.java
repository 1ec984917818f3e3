/*
 * Manages purchases through the Play Store billing service: it connects to the service, starts a
 * purchase for one product, and commits the purchases the service reports. A payment call first
 * races the connection against a 10-second timer, then checks that the product is known, then
 * hands off to the purchase launcher. The payment, in turn, finishes through purchaseTaskSource,
 * which completeWithError and the purchase callbacks complete later. Connection results flow back
 * through onBillingSetupFinished into connectionTaskSource, which both the constructor's
 * connection attempt and every later payment share.
 */
package app.billing.google;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ixtefen.pay.android.PaymentHandlerReleaseObserver;
import com.unity3d.player.R;

import app.payment.model.Denomination;
import app.payment.model.DenominationList;
import app.payment.util.TimeoutThrower;
import app.sdk.ApiConfig;
import app.auth.AppConfig;
import app.net.model.ErrorResponse;
import app.sdk.payment.PurchaseResult;
import app.garena.sdk.storage.PayCache;
import app.sdk.storage.PurchaseCache;
import app.sdk.util.Digests;
import billing.client.AccountIdentifiers;
import billing.client.BillingBroadcastManager;
import billing.client.BillingClient;
import billing.client.BillingClientImpl;
import billing.client.BillingClientStateListener;
import billing.client.BillingResult;
import billing.client.BillingResults;
import billing.client.BillingServiceConnection;
import billing.client.PurchasesUpdatedListener;
import billing.client.PurchasesUpdatedReceiver;
import billing.client.SkuDetailsParams;
import billing.internal.BillingLog;
import tasks.AllCompletionListener;
import tasks.AllResultsListener;
import tasks.CancellationTokenRegistration;
import tasks.CancellationTokenSource;
import tasks.ResponseCallback;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;
import tasks.TimeoutCancellation;
import tasks.TimeoutRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as both the purchase listener and the setup listener of the billing client it creates, so
 * the client reports connection and purchase outcomes directly to this object.
 */
public class GooglePlayPaymentHandler extends PaymentProvider implements PurchasesUpdatedListener,
        BillingClientStateListener {

    /**
     * Fixes the serialized form's version; every field that holds live connection or lifecycle
     * state is transient and is therefore not serialized.
     */
    private static final long serialVersionUID = 6154860243536974973L;
    /**
     * Used to create the billing client, bind the service and reach the purchase caches;
     * startDataSourceConnections rejects a null value.
     */
    public final transient Context context;

    /**
     * Product being paid for; while it is non-empty startPayment refuses any other product.
     */
    public String productId;

    /**
     * Always created as a BillingClientImpl, and several methods cast it to that type to reach its
     * connection internals.
     */
    public transient BillingClient billingClient;
    /**
     * Pending or last connection result; a pending task here is reused so that concurrent callers
     * share one connection attempt.
     */
    public transient TaskCompletionSource<Boolean> connectionTaskSource;
    /**
     * Outcome of the current payment; created by startPayment and completed by completeWithError
     * or the purchase callbacks.
     */
    public transient TaskCompletionSource<PurchaseResult> purchaseTaskSource;
    /**
     * Only set when the context is a FragmentActivity; otherwise it stays null and nothing
     * releases the handler on lifecycle events.
     */
    public transient LifecycleObserver lifecycleObserver;

    /**
     * serverId and serverRegion are accepted but not read here.
     */
    public GooglePlayPaymentHandler(final Context context, Integer serverId, final Integer serverRegion) {
        super();
        this.context = context;

        // Ties the handler to the activity lifecycle so the observer can call release when the
        // activity goes away.
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            lifecycleObserver = new PaymentHandlerReleaseObserver(this, fragmentActivity);
            fragmentActivity.getLifecycle().addObserver(lifecycleObserver);
        }

        // The connection attempt starts at construction, so a later payment usually finds
        // connectionTaskSource already pending or completed.
        startDataSourceConnections();
    }

    /**
     * Cancels any waiting connection or payment tasks before tearing down the client, so callers
     * waiting on them finish as cancelled instead of hanging.
     */
    @Override
    public void release() {

        if (connectionTaskSource != null) {
            connectionTaskSource.setCancelled();
        }
        if (purchaseTaskSource != null) {
            purchaseTaskSource.setCancelled();
        }
        // After this the client's state is 3, and connectToPlayBillingService reports it as closed
        // rather than reconnecting.
        endDataSourceConnections();
    }

    /**
     * Chains four steps on the UI executor: connect with timeout, launch the billing flow, run the
     * caller's confirmContinuation, then return purchaseTaskSource's task, which the purchase
     * callbacks complete later.
     */
    @Override
    public Task<PurchaseResult> startPayment(final Activity activity, final String productId,
            ResponseCallback<Boolean, Boolean> confirmContinuation) {

        // A second call while a payment is still running gets the same task back instead of
        // starting another flow.
        if (purchaseTaskSource != null && !purchaseTaskSource.task.isCompleted()) {
            return purchaseTaskSource.task;
        }

        // Created before the product check, so even a rejected call returns a fresh task that is
        // already failed.
        purchaseTaskSource = new TaskCompletionSource<>();
        // A leftover non-empty productId blocks new payments; for example, with productId "a"
        // still set, a call for "b" fails with "Processing another product.".
        if (!TextUtils.isEmpty(this.productId)) {
            purchaseTaskSource.setError(new Exception("Processing another product."));
            return purchaseTaskSource.task;
        }
        this.productId = productId;

        Task<Boolean> connectTask = connectWithTimeout();
        // Only runs when SuccessContinuation lets it through, which the comment below ties to a
        // successful connection.
        ResponseCallback<Boolean, Task<Boolean>> launchFlow = new ResponseCallback<Boolean, Task<Boolean>>() {

            @Override
            public Task<Boolean> then(Task<Boolean> result) {
                return launchBillingFlow(activity, productId);
            }
        };

        // The billing flow only starts when the connection succeeded.
        return connectTask
                .continueWithTask(new SuccessContinuation(connectTask, null, launchFlow), Task.UI_EXECUTOR, null)
                .continueWith(confirmContinuation, Task.UI_EXECUTOR, null)
                .continueWithTask(new ResponseCallback<Boolean, Task<PurchaseResult>>() {

                    @Override
                    public Task<PurchaseResult> then(Task<Boolean> result) {
                        // A failed, cancelled or false result at any earlier step ends the payment
                        // with that step's error; trySetError leaves the task alone if a callback
                        // already completed it.
                        if (result.isFaulted() || result.isCancelled()
                                || !result.getResult()) {
                            purchaseTaskSource.trySetError(result.getError());
                        }
                        return purchaseTaskSource.task;
                    }
                }, Task.UI_EXECUTOR, null);
    }

    /**
     * Reports a failure as a PurchaseResult with errorType and message, not as a task error, so
     * callers must inspect the result to see it.
     */
    public final void completeWithError(String message, ErrorType errorType) {
        if (purchaseTaskSource != null) {
            if (purchaseTaskSource.task.isCompleted()) {
                Log.w("google-iab", "Wrong state.");
            }
            purchaseTaskSource.task.setResult(PurchaseResult.create(null, errorType, message));
        }
    }

    /**
     * Creates the client with this handler as the purchase listener and starts connecting at once.
     */
    private void startDataSourceConnections() {
        Log.d("google-iab", "startDataSourceConnections");
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // The first argument is null and the handler is passed as the PurchasesUpdatedListener.
        billingClient = new BillingClientImpl(null, context, this);
        connectToPlayBillingService();
    }

    /**
     * Tears the client down by hand through BillingClientImpl fields: it stops broadcasts,
     * detaches the connection listener, unbinds the service and stops the worker executor.
     */
    private void endDataSourceConnections() {
        Log.d("google-iab", "endDataSourceConnections");
        BillingClient billingClient = this.billingClient;
        if (billingClient == null) {
            Log.d("google-iab", "endDataSourceConnections: playStoreBillingClient is null");
            return;
        }
        // The cast holds because startDataSourceConnections always builds a BillingClientImpl.
        BillingClientImpl clientImpl = (BillingClientImpl) billingClient;
        try {
            clientImpl.broadcastManager.destroy();
            BillingServiceConnection connection = clientImpl.serviceConnection;
            if (connection != null) {
                // Clearing the listener under the connection's lock and marking it disconnected
                // keeps late service callbacks from reaching this handler.
                synchronized (connection.lock) {
                    connection.listener = null;
                    connection.disconnected = true;
                }
            }
            // Unbinds only when a service was actually bound; otherwise unbindService would be
            // called for a connection that never connected.
            if (clientImpl.serviceConnection != null && clientImpl.service != null) {
                BillingLog.logVerbose("BillingClient", "Unbinding from service.");
                clientImpl.context.unbindService(clientImpl.serviceConnection);
                clientImpl.serviceConnection = null;
            }
            clientImpl.service = null;
            ExecutorService executorService = clientImpl.executorService;
            if (executorService != null) {
                // shutdownNow interrupts queued billing work, and nulling the field stops the
                // client from reusing the dead executor.
                executorService.shutdownNow();
                clientImpl.executorService = null;
            }
        } catch (Exception e) {
            BillingLog.logWarn("BillingClient", "There was an exception while ending connection: " + e);
        } finally {
            // Runs even when teardown threw, so the client is always marked closed (state 3).
            clientImpl.state = 3;
        }
    }

    /**
     * Returns a task that becomes true once the service is connected. Immediate outcomes (no
     * client, already connected, closed, unavailable) complete it at once; a successful bind
     * leaves it pending until onBillingSetupFinished is called.
     */
    public final Task<Boolean> connectToPlayBillingService() {
        Log.d("google-iab", "connectToPlayBillingService");
        // Concurrent callers join the attempt already in progress.
        if (connectionTaskSource != null && !connectionTaskSource.task.isCompleted()) {
            return connectionTaskSource.task;
        }

        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        connectionTaskSource = source;
        BillingClient billingClient = this.billingClient;
        // With no client the attempt fails at once with false.
        if (billingClient == null) {
            source.setResult(false);
        } else if (!billingClient.isReady()) {
            // Same object as billingClient, checked again through the implementation's own
            // isReady.
            BillingClientImpl clientImpl = (BillingClientImpl) this.billingClient;
            if (clientImpl.isReady()) {
                BillingLog.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
                onBillingSetupFinished(BillingResults.OK);
            } else {
                int state = clientImpl.state;
                // The log messages show that state 1 means connecting and state 3 means closed;
                // both are reported through onBillingSetupFinished, whose response code decides
                // the task's outcome.
                if (state == 1) {
                    BillingLog.logWarn("BillingClient",
                            "Client is already in the process of connecting to billing service.");
                    onBillingSetupFinished(BillingResults.CLIENT_CONNECTING);
                } else if (state == 3) {
                    BillingLog.logWarn("BillingClient",
                            "Client was already closed and can't be reused. Please create another instance.");
                    onBillingSetupFinished(BillingResults.SERVICE_DISCONNECTED);
                } else {
                    // Marks the client as connecting before binding, so an overlapping call takes
                    // the state 1 branch.
                    clientImpl.state = 1;
                    BillingBroadcastManager broadcastManager = clientImpl.broadcastManager;
                    PurchasesUpdatedReceiver receiver = broadcastManager.receiver;
                    Context managerContext = broadcastManager.context;
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // The registered flag keeps the purchase-update receiver from being registered
                    // twice across reconnects.
                    if (!receiver.registered) {
                        managerContext.registerReceiver(receiver.manager.receiver, filter);
                        receiver.registered = true;
                    }
                    BillingLog.logVerbose("BillingClient", "Starting in-app billing setup.");
                    // The connection is given this handler as its listener.
                    clientImpl.serviceConnection = new BillingServiceConnection(clientImpl, this);
                    Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    List<ResolveInfo> services = clientImpl.context.getPackageManager().queryIntentServices(intent, 0);
                    // Binds only to the first resolved service, and only if that service belongs
                    // to com.android.vending; any other package is rejected as an invalid Play
                    // Store.
                    if (services != null && !services.isEmpty()) {
                        ServiceInfo serviceInfo = services.get(0).serviceInfo;
                        if (serviceInfo != null) {
                            String packageName = serviceInfo.packageName;
                            String name = serviceInfo.name;
                            String message;
                            // An explicit component is used so the bind can't reach another app
                            // that answers the same action; the library version travels as an
                            // extra.
                            if ("com.android.vending".equals(packageName) && name != null) {
                                ComponentName componentName = new ComponentName(packageName, name);
                                Intent explicitIntent = new Intent(intent);
                                explicitIntent.setComponent(componentName);
                                explicitIntent.putExtra("playBillingLibraryVersion", clientImpl.libraryVersion);
                                // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if
                                // it is not running.
                                if (clientImpl.context.bindService(explicitIntent, clientImpl.serviceConnection, 1)) {
                                    BillingLog.logVerbose("BillingClient", "Service was bonded successfully.");
                                    // The task stays pending here; the service connection
                                    // completes it later.
                                    return connectionTaskSource.task;
                                }
                                message = "Connection to Billing service is blocked.";
                            } else {
                                message = "The device doesn't have valid Play Store.";
                            }
                            BillingLog.logWarn("BillingClient", message);
                        }
                    }
                    // Every failed path, whether no service, the wrong package or a refused bind,
                    // falls through to here: the client is reset to state 0 so it can retry, and
                    // the failure is reported.
                    clientImpl.state = 0;
                    BillingLog.logVerbose("BillingClient", "Billing service unavailable on device.");
                    onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
                }
            }
        } else {
            // Already connected: the new source is completed with true straight away.
            source = connectionTaskSource;
            source.setResult(true);
        }

        return connectionTaskSource.task;
    }

    /**
     * Races the connection against a 10-second timer, cancels the timer once either one finishes,
     * and turns the winning task into true or an exception.
     */
    public final Task<Boolean> connectWithTimeout() {
        final CancellationTokenSource cts = new CancellationTokenSource();

        Task[] tasks = new Task[2];
        TimeUnit unit = TimeUnit.SECONDS;
        // 10 seconds is 10000 ms, so the timeoutMillis <= 0 branch is not taken here.
        long timeoutMillis = unit.toMillis(10L);
        synchronized (cts.lock) {
            cts.throwIfClosed();
        }
        ScheduledExecutorService scheduler = TaskExecutors.INSTANCE.scheduled;

        // A delay task that fails after the timeout, raced against the connection task.
        Task delayTask;
        if (cts.isCancellationRequested()) {
            delayTask = Task.CANCELLED_TASK;
        } else if (timeoutMillis <= 0L) {
            delayTask = Task.forResult(null);
        } else {
            TaskCompletionSource<Void> delaySource = new TaskCompletionSource<>();
            // The scheduled runnable completes delaySource when the time is up; the registration
            // below lets cancelling the token stop that schedule.
            ScheduledFuture<?> future = scheduler.schedule(new TimeoutRunnable(delaySource), timeoutMillis,
                    TimeUnit.MILLISECONDS);
            TimeoutCancellation cancellation = new TimeoutCancellation(future, delaySource);
            // The check and the registration happen under the lock, so a cancellation requested in
            // between runs the action instead of leaving it registered and never run.
            synchronized (cts.lock) {
                cts.throwIfClosed();
                CancellationTokenRegistration registration = new CancellationTokenRegistration(cts, cancellation);
                if (cts.cancellationRequested) {
                    registration.runAction();
                } else {
                    cts.registrations.add(registration);
                }
            }
            delayTask = delaySource.task;
        }
        // The timer branch passes through TimeoutThrower before taking part in the race.
        tasks[0] = delayTask.continueWith(new TimeoutThrower(), Task.IMMEDIATE_EXECUTOR, null);
        tasks[1] = connectToPlayBillingService();

        // Completes with whichever task finishes first.
        Collection<Task> collection = Arrays.asList(tasks);
        Task firstCompleted;
        if (collection.size() == 0) {
            firstCompleted = Task.forResult(null);
        } else {
            // Every task reports to the same source, and the shared alreadyCompleted flag lets
            // only the first one to finish set it; with two tasks the collection is never empty.
            TaskCompletionSource anySource = new TaskCompletionSource<>();
            AtomicBoolean alreadyCompleted = new AtomicBoolean(false);
            for (Task task : collection) {
                task.continueWith(new AllCompletionListener(alreadyCompleted, anySource), Task.IMMEDIATE_EXECUTOR,
                        null);
            }
            firstCompleted = anySource.task;
        }

        // The first task to finish arrives wrapped as the result; the checks below rethrow its
        // error, raise cancellation, or fail with "Disconnected" on false.
        return firstCompleted.continueWith(new ResponseCallback<Task<?>, Boolean>() {

            @Override
            public Boolean then(Task<Task<?>> firstTask) throws Exception {
                ArrayList<CancellationTokenRegistration> registrations = null;
                // Marks the token cancelled once and runs the registrations outside the lock,
                // which cancels the pending timer when the connection wins first.
                synchronized (cts.lock) {
                    cts.throwIfClosed();
                    if (!cts.cancellationRequested) {
                        cts.cancellationRequested = true;
                        registrations = new ArrayList<>(cts.registrations);
                    }
                }
                if (registrations != null) {
                    for (CancellationTokenRegistration registration : registrations) {
                        registration.runAction();
                    }
                }

                // This is whichever task won the race, either the timer branch or the connection
                // task.
                Task<?> connectTask = firstTask.getResult();
                if (connectTask.isFaulted()) {
                    Log.d("google-iab", "Failed to build connection: " + connectTask.getError());
                    throw connectTask.getError();
                }
                if (connectTask.isCancelled()) {
                    Log.d("google-iab", "Cancelled");
                    throw new CancellationException();
                }
                // A connection that completed with false, for example because there was no billing
                // client, becomes a "Disconnected" error rather than a false result.
                if (!(Boolean) connectTask.getResult()) {
                    throw new Exception("Disconnected");
                }
                return true;
            }
        }, Task.UI_EXECUTOR, null);
    }

    /**
     * Completes with false at once for an empty product; otherwise it checks availability and lets
     * PurchaseLauncher decide the outcome on the UI executor.
     */
    private Task<Boolean> launchBillingFlow(Activity activity, String productId) {
        Log.d("google-iab", "launchBillingFlow, productId = " + productId);
        final TaskCompletionSource<Boolean> paymentTaskSource = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(productId)) {
            paymentTaskSource.setResult(false);
        } else {

            // "9999" is replaced by "android.test.purchased", which isProductAvailable then
            // reports as unavailable.
            if (productId.equals("9999")) {
                productId = "android.test.purchased";
            }

            isProductAvailable(productId)
                    .continueWith(new PurchaseLauncher(this, productId, paymentTaskSource, activity),
                            Task.UI_EXECUTOR, null);

        }
        return paymentTaskSource.task;
    }

    /**
     * Answers from the cached denominations when the product is listed there, and otherwise asks
     * the billing client for the product's details.
     */
    public final Task<Boolean> isProductAvailable(String productId) {
        DenominationList details = denominations;
        Denomination product = null;
        // Both "9999" and "android.test.purchased" always resolve to false without a lookup.
        if ("9999".equals(productId) || "android.test.purchased".equals(productId)) {
            return Task.forResult(false);
        }

        if (details != null) {
            if (details.items != null) {
                // The match on code ignores case, so "GEMS_10" matches a cached "gems_10".
                for (Denomination p : details.items) {
                    if (p.code.equalsIgnoreCase(productId)) {
                        product = p;
                        break;
                    }
                }
            }

            // A cached product counts as available only if its details are loaded; a product that
            // is listed but has no details returns false without querying the service.
            if (product != null) {
                return Task.forResult(product.details != null);
            }
        }

        // A single-product query; its results are matched against finalProductId with a
        // case-sensitive equals, unlike the cache lookup above.
        List<String> productIdList = Collections.singletonList(productId);
        final TaskCompletionSource<List<SkuDetails>> getSkuDetailsTaskSource = new TaskCompletionSource<>();
        ArrayList<String> skusList = new ArrayList<>(productIdList);
        SkuDetailsParams params = new SkuDetailsParams();
        // The query asks only for the "subs" product type.
        params.skuType = "subs";
        params.skusList = skusList;
        final String finalProductId = productId;
        BillingClient billingClient = this.billingClient;
        if (billingClient == null) {
            Log.d("google-iab", "querySkuDetails: playStoreBillingClient is null");
            getSkuDetailsTaskSource.setResult(null);
        } else {
            billingClient.querySkuDetailsAsync(params, new SkuDetailsCallback(this, getSkuDetailsTaskSource));
        }
        // A failed or cancelled query, a null list, or a list without the exact product id all
        // give false, so this task never fails.
        return getSkuDetailsTaskSource.task
                .continueWith(new ResponseCallback<List<SkuDetails>, Boolean>() {

                    @Override
                    public Boolean then(Task<List<SkuDetails>> skuDetailsListTask) {
                        if (skuDetailsListTask.isFaulted() || skuDetailsListTask.isCancelled()
                                || skuDetailsListTask.getResult() == null) {
                            return false;
                        }
                        for (SkuDetails p : skuDetailsListTask.getResult()) {
                            if (finalProductId.equals(p.getSku())) {
                                return true;
                            }
                        }
                        return false;
                    }
                }, Task.IMMEDIATE_EXECUTOR, null);
    }

    /**
     * Callback invoked when the connection to the Play Store billing service has been set up or failed.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 completes the connection with true, 3 with false, and any other code
        // with an exception carrying the debug message.
        int responseCode = billingResult.responseCode;
        if (responseCode == 0) {
            Log.d("google-iab", "onBillingSetupFinished successfully");
            setConnectionResult(true, null);
        } else if (responseCode == 3) {
            Log.d("google-iab", billingResult.debugMessage);
            setConnectionResult(false, null);
        } else {
            Log.d("google-iab", billingResult.debugMessage);
            setConnectionResult(false, new Exception(billingResult.debugMessage));
        }
    }

    /**
     * Callback invoked by Play Billing SDK when purchase event completes.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
            List<Purchase> purchases) {
        // Code 0 with a list commits the purchases; code 7 re-reads every owned purchase; other
        // codes end the current payment with an error.
        int responseCode = billingResult.responseCode;
        if (responseCode == 0) {
            if (purchases == null) {
                return;
            }
            // Copying into a HashSet drops duplicate entries before committing.
            Collection<Purchase> allPurchases = new HashSet<>(purchases);
            processPurchases(allPurchases).continueWith(new PurchaseQueryCallback(this), Task.UI_EXECUTOR, null);
            return;
        }

        // Code 7 triggers queryPurchasesAsync instead of using the supplied list, and the result
        // goes through the same PurchaseQueryCallback.
        if (responseCode == 7) {
            Log.d("google-iab", billingResult.debugMessage);
            queryPurchasesAsync()
                    .continueWith(new PurchaseQueryCallback(this), Task.UI_EXECUTOR, null);
            return;
        }

        // Code 1 ends the payment as cancelled by the user, and -1 reconnects before failing.
        // Every other code fails with ErrorType.ERROR.
        if (responseCode == 1) {
            Log.i("google-iab", billingResult.debugMessage);
            completeWithError("User cancelled payment", ErrorType.PAYMENT_USER_CANCELLED);
        } else if (responseCode == -1) {
            connectToPlayBillingService();
            completeWithError("Error Recd.", ErrorType.ERROR);
        } else {
            Log.i("google-iab", billingResult.debugMessage);
            completeWithError("Error Recd.", ErrorType.ERROR);
        }
    }

    /**
     * Starts one commit task for each purchase that still needs committing and, once all of them
     * finish, returns their results in start order; empty input gives an empty list.
     */
    public final Task<List<Pair<Purchase, ErrorResponse>>> processPurchases(
            Collection<Purchase> purchases) {
        final List<Task<Pair<Purchase, ErrorResponse>>> committableTasks = new ArrayList<>();
        // A purchase is skipped if its token is in PayCache's committed keys, and a pending
        // purchase is also skipped if it was committed too recently.
        for (final Purchase purchase : purchases) {
            // Purchases that were already committed are skipped.
            boolean alreadyCommitted;
            if (purchase == null || PayCache.isEmpty(context)) {
                alreadyCommitted = false;
            } else {
                alreadyCommitted = PayCache.getCommittedKeys(context).contains(purchase.getPurchaseToken());
            }
            if (alreadyCommitted) {
                continue;
            }

            Task<Pair<Purchase, ErrorResponse>> task = null;

            // Only purchases whose state is 2 are throttled; every other state goes straight to
            // the commit check.
            boolean pending = purchase.getPurchaseState() == 2;
            if (pending) {
                // A pending purchase is committed again only after the commit interval has passed.
                PurchaseCache purchaseCache = PurchaseCache.getInstance(context);
                long lastCommitTime, timeDiff;
                // The last commit time is stored under the purchase token and defaults to 0, so a
                // pending purchase that was never committed always passes the interval check.
                lastCommitTime = purchaseCache.preferences.getLong(purchase.getPurchaseToken(), 0L);
                timeDiff = System.currentTimeMillis() - lastCommitTime;

                // The interval is 50 s when ApiConfig.environment is 2, and otherwise the stored
                // interval, which defaults to 86400000 ms (24 hours). For example, a pending
                // purchase last committed 10 minutes ago gives a timeDiff of 600000, which is at
                // most 86400000, so it is skipped.
                long maxInterval = ApiConfig.environment == 2 ? 50 * 1000 :
                        PurchaseCache.getInstance(context).preferences
                                .getLong("KEY_PENDING_COMMIT_REQUEST_INTERVAL", 86400000L);
                if (timeDiff <= maxInterval) {
                    continue;
                }
            }

            AppConfig config = AppConfig.getInstance();
            // Nothing is committed without an app key; the signature is a digest of the app key
            // followed by the package name.
            if (config != null && !TextUtils.isEmpty(config.getAppKey())) {
                // Try to commit this purchase.
                String signature = Digests.digest(config.getAppKey() + context.getPackageName());

                // JSONObject.optString returns an empty string for a missing key, so a purchase
                // without an account id passes the isEmpty check below.
                String accountId = purchase.parsedJson.optString("obfuscatedAccountId");
                String profileId = purchase.parsedJson.optString("obfuscatedProfileId");
                AccountIdentifiers accountIdentifiers =
                        accountId == null && profileId == null ?
                                null :
                                new AccountIdentifiers(accountId, profileId);
                // A purchase whose account id is set to something other than the signature gets no
                // task and is left out of the results.
                if (signature != null &&
                        (accountIdentifiers == null ||
                                TextUtils.isEmpty(accountIdentifiers.obfuscatedAccountId) ||
                                signature.equals(accountIdentifiers.obfuscatedAccountId))) {
                    // Commit only when no account id is set or it matches the signature.
                    task = Task.forResult(null).continueWithTask(
                            new PurchaseCommitTask(this, purchase),
                            Task.IMMEDIATE_EXECUTOR, null);
                }
            }

            if (task != null) {
                committableTasks.add(task);
            }
        }

        // Waits until every commit task has finished.
        Task<Void> allFinishedTask;
        // With nothing to commit, the wait completes at once.
        if (committableTasks.size() == 0) {
            allFinishedTask = Task.forResult(null);
        } else {
            TaskCompletionSource<Void> allFinished = new TaskCompletionSource<>();
            ArrayList<Exception> causes = new ArrayList<>();
            Object errorLock = new Object();
            AtomicInteger remaining = new AtomicInteger(committableTasks.size());
            AtomicBoolean isCancelled = new AtomicBoolean(false);
            for (Task<Pair<Purchase, ErrorResponse>> committableTask : committableTasks) {
                AllResultsListener listener = new AllResultsListener(errorLock, causes, isCancelled, remaining,
                        allFinished);
                committableTask.continueWith(listener, Task.IMMEDIATE_EXECUTOR, null);
            }
            allFinishedTask = allFinished.task;
        }

        // Reads each task's result after all of them have finished, keeping the order in which
        // they were started.
        return allFinishedTask.continueWith(new ResponseCallback<Void, List<Pair<Purchase, ErrorResponse>>>() {

            @Override
            public List<Pair<Purchase, ErrorResponse>> then(Task<Void> task) {
                List<Pair<Purchase, ErrorResponse>> results = new ArrayList<>();
                for (Task<Pair<Purchase, ErrorResponse>> committableTask : committableTasks) {
                    results.add(committableTask.getResult());
                }
                return results;
            }
        }, Task.IMMEDIATE_EXECUTOR, null);
    }

    /**
     * Queries Google Play PlayStoreBillingClient for the list of purchases and process them.
     *
     * @return a task that resolves to a list of processed purchases.
     */
    public final Task<List<Pair<Purchase, ErrorResponse>>> queryPurchasesAsync() {
        // Reads owned purchases synchronously from the client, adds subscriptions when they are
        // supported, and commits the merged set through processPurchases.
        Log.d("google-iab", "queryPurchasesAsync called");
        final Set<Purchase> purchases = new HashSet<>();

        boolean subscriptionSupported = false;
        BillingClient billingClient = this.billingClient;
        // With no client an empty set is processed, giving an empty result list.
        if (billingClient == null) {
            Log.d("google-iab", "queryPurchasesAsync: playStoreBillingClient is null");
            return processPurchases(purchases);
        }

        // One-time products are always queried; a null list adds nothing.
        List<Purchase> purchasesList = billingClient.queryPurchases("inapp").purchasesList;
        if (purchasesList != null) {
            purchases.addAll(purchasesList);
        }

        BillingClient subscriptionClient = this.billingClient;
        if (subscriptionClient == null) {
            Log.d("google-iab", "isSubscriptionSupported: playStoreBillingClient is null");
        } else {
            BillingClientImpl clientImpl = (BillingClientImpl) subscriptionClient;
            BillingResult subscriptionSupportedResult;
            // Subscriptions count as supported only when the client is ready and its
            // subscriptionsSupported flag is set.
            if (!clientImpl.isReady()) {
                subscriptionSupportedResult = BillingResults.SERVICE_DISCONNECTED;
            } else if (clientImpl.subscriptionsSupported) {
                subscriptionSupportedResult = BillingResults.OK;
            } else {
                subscriptionSupportedResult = BillingResults.FEATURE_NOT_SUPPORTED;
            }
            if (subscriptionSupportedResult.responseCode == 0) {
                subscriptionSupported = true;
            } else {
                Log.w("google-iab", "isSubscriptionSupported() error: " + subscriptionSupportedResult.debugMessage);
            }
        }

        // The set merges both queries, so a purchase returned by both appears only once.
        if (subscriptionSupported) {
            List<Purchase> subscriptionList = this.billingClient.queryPurchases("subs").purchasesList;
            if (subscriptionList != null) {
                purchases.addAll(subscriptionList);
            }
        }

        return processPurchases(purchases);
    }

    /**
     * Requires connectionTaskSource to be non-null; the constructor's connection attempt sets it
     * before any setup callback can arrive.
     */
    public final void setConnectionResult(boolean result, Exception e) {
        // A completed source can't take another result, so a late setup callback is recorded on a
        // new source, which a later connectToPlayBillingService call will return while it is
        // pending.
        if (connectionTaskSource.task.isCompleted()) {
            connectionTaskSource = new TaskCompletionSource<>();
        }
        // An error takes precedence over result, leaving the task faulted instead of false.
        if (e != null) {
            connectionTaskSource.setError(e);
            return;
        }
        connectionTaskSource.setResult(result);
    }

    /**
     * The label comes from a string resource of the given context, not the handler's own context.
     */
    @Override
    public String getLabel(Context poContext) {
        return poContext.getResources().getString(R.string.text_google_in_app_purchases);
    }

    /**
     * Returns a drawable resource id.
     */
    @Override
    public int getFlags() {
        return R.drawable.msdk_googleplay_icon;
    }
}
