package d.e.k0;

/** Stand-in for the Facebook SDK's Validate helper under its obfuscated name. */
public final class b0 {
    public static void c(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /** Fails when the SDK has no application context yet. */
    public static void e() {
        if (!d.e.m.f()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
    }
}
