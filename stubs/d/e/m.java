package d.e;

import android.content.Context;

import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's FacebookSdk class under its obfuscated name: the settings the
 * project reads (logging behaviours, application id, application context, request-code offset).
 */
public final class m {
    public static final HashSet<w> a = new HashSet<>();
    public static volatile String c;
    public static volatile Context i;
    public static volatile int j = 0xface;

    /** Whether the SDK was initialised, which is when an application context was handed in. */
    public static boolean f() {
        return i != null;
    }
}
