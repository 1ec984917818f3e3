/*
 * Once start registers it with the Application, records each resumed activity in
 * SessionHolder.currentActivity. Every other lifecycle callback is empty, so the field keeps
 * pointing at the last resumed activity even after that activity pauses or is destroyed.
 */
package app.auth.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.auth.SessionHolder;

/**
 * Keeps SessionHolder.currentActivity on the activity in front.
 */
public class SessionTracker implements Application.ActivityLifecycleCallbacks {
    public final Context context;

    public SessionTracker(Context context) {
        this.context = context;
    }

    /**
     * Registration goes through the application context, so it works whether context is an
     * Activity, a service or the Application itself.
     */
    public void start() {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        SessionHolder.currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
