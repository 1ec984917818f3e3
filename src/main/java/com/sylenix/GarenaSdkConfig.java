/*
 * Holds the app ID, key and payment request code for Garena.
 */
package com.sylenix;

public final class GarenaSdkConfig {
    public static final String APP_ID = "YOUR_GARENA_APP_ID";
    public static final String APP_KEY = "YOUR_GARENA_APP_KEY";
    public static final int PAYMENT_REQUEST_ID = 4658;
}
