// Stand-in for the Facebook Android SDK's per-application instrument registry (the app.fb name GpnsUtils uses).
package app.fb.registry;

import android.content.Context;

public final class PushRegistry {
    public final Context context;
    public final String applicationId;

    public PushRegistry(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }
}
