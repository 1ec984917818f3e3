/*
 * Forwards the main activity's lifecycle events to the helper classes. onCreate initializes three
 * helpers in order, activity results go only to GarenaSdkUtil, and resume, pause and destroy do
 * nothing.
 */
package com.sylenix;

import android.app.Activity;
import android.content.Intent;

public final class MainActivityEventDispatcher {
    public static void onCreate(Activity mainActivity) {
        GameUtil.init(mainActivity);
        GarenaSdkUtil.init(mainActivity);
        AppsFlyerSdkUtil.init(mainActivity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GarenaSdkUtil.onAndroidEventActivityResult(requestCode, resultCode, data);
    }

    public static void onResume() {}

    public static void onPause() {}

    public static void onDestroy() {}
}
