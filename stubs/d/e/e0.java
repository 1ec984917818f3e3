package d.e;

/** Stand-in for the Facebook SDK's UserSettingsManager (obfuscated name). */
public final class e0 {
    /** Whether app events are logged on their own: on unless the app's meta-data turns it off. */
    public static boolean c() {
        if (m.i == null) {
            return true;
        }
        try {
            android.os.Bundle meta = m.i.getPackageManager().getApplicationInfo(m.i.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
            return meta == null || meta.getBoolean("com.facebook.sdk.AutoLogAppEventsEnabled", true);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
