/*
 * Abstracts starting an activity for a result and reaching the hosting Activity.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
    public void startActivityForResult(Intent intent, int requestCode);

    public Activity getActivity();
}
