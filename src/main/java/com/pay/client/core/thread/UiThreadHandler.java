/*
 * Holds one process-wide Handler on the main looper, created when the class loads, for posting
 * work to the UI thread.
 */
package com.pay.client.core.thread;

import android.os.Handler;
import android.os.Looper;

/** A handler on the main thread. */
public final class UiThreadHandler {
    private static final UiThreadHandler instance = new UiThreadHandler();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static UiThreadHandler getInstance() {
        return instance;
    }
}
