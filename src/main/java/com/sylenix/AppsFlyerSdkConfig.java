/*
 * Holds the developer key passed to the AppsFlyer SDK at init.
 */
package com.sylenix;

public final class AppsFlyerSdkConfig {
    public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
}
