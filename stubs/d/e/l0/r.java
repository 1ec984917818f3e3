package d.e.l0;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for the Facebook SDK's LoginLogger (obfuscated name): the app-events logger and the SDK version. */
public class r {
    public final d.e.f0.t b;
    public final String d_4 = null;

    public r(Context context) {
        this.b = new d.e.f0.t(context);
    }

    /** The bundle every login event carries: the auth id and the time. */
    public static Bundle b(String authId) {
        Bundle bundle = new Bundle();
        bundle.putLong("1_timestamp_ms", System.currentTimeMillis());
        bundle.putString("0_auth_logger_id", authId);
        return bundle;
    }
}
