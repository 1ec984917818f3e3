// Stand-in for the Facebook Android SDK's Validate.sdkInitialized (the app.fb name GpnsUtils uses).
package app.fb.internal;

import app.fb.FacebookSdk;

public final class SdkInitializer {
    public static void ensureInitialized() {
        if (FacebookSdk.applicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
    }
}
