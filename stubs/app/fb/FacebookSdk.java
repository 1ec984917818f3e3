// Stand-in for the Facebook Android SDK's FacebookSdk (the app.fb name GpnsUtils uses): the application context and id.
package app.fb;

import android.content.Context;

public final class FacebookSdk {
    public static Context applicationContext;
    public static String applicationId;
}
