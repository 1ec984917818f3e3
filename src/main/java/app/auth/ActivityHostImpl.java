/*
 * Forwards result-returning activity launches straight to the wrapped Activity and exposes that
 * same Activity to callers that need a Context.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

public class ActivityHostImpl implements ActivityHost {

    public final Activity activity;

    public ActivityHostImpl(Session loginManager, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
