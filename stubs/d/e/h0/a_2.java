package d.e.h0;

import android.app.Activity;

/** Stand-in for the Facebook SDK's holder of the login logger (obfuscated name). */
public final class a_2 {
    public static d.e.l0.r a(Activity activity) {
        return new d.e.l0.r(activity.getApplicationContext());
    }
}
