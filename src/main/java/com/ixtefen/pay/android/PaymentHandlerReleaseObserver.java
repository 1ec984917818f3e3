/*
 * Logs each lifecycle event and, once the held activity's registry reports DESTROYED, detaches the
 * payment handler's observer, clears it and releases the handler; events in other states are only
 * logged.
 */
package com.ixtefen.pay.android;

import android.util.Log;

import b.k.a.e_2;
import b.n.LifecycleEventObserver;
import b.n.Lifecycle;
import b.n.LifecycleObserver;
import b.n.LifecycleOwner;
import b.n.LifecycleRegistry;

import app.billing.google.GooglePlayPaymentHandler;

public class PaymentHandlerReleaseObserver implements LifecycleEventObserver {
    public final GooglePlayPaymentHandler paymentHandler;
    public final e_2 activity;

    public PaymentHandlerReleaseObserver(GooglePlayPaymentHandler paymentHandler, e_2 activity) {
        this.paymentHandler = paymentHandler;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
        Log.d("google-iab", "onStateChanged: " + event);
        // The state is read from the activity's registry, not from the event or owner arguments.
        if (this.activity.c.mState == Lifecycle.State.DESTROYED) {
            Log.d("google-iab", "Activity is destroyed, start to release resource.");
            // Detach the payment handler's observer from the activity lifecycle before releasing it
            LifecycleRegistry registry = this.activity.c;
            LifecycleObserver observer = this.paymentHandler.lifecycleObserver;
            registry.a.e(observer);
            GooglePlayPaymentHandler handler = this.paymentHandler;
            // Cleared only after being read for the detach call; swapping these steps would pass
            // null there.
            handler.lifecycleObserver = null;
            handler.release();
        }
    }
}
