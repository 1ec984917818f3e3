/*
 * Reads the integer app id from the calling activity's manifest meta-data.
 */
package app.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app id that the manifest's meta-data gives, or null.
 */
public final class SdkUtils {
    public static Integer getAppId(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // containsKey is checked first because getInt returns 0 for a missing key, which would
            // look like a real id.
            return metaData != null && metaData.containsKey("com.ixtefen.sdk.AppId") ? metaData.getInt("com.ixtefen.sdk.AppId") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
