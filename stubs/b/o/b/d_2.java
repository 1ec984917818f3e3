package b.o.b;

/** Stand-in for the Facebook SDK's request-code and login-behaviour helpers (obfuscated name). */
public final class d_2 {
    private static final String[] BEHAVIORS = {"NATIVE_WITH_FALLBACK", "NATIVE_ONLY", "KATANA_ONLY", "WEB_ONLY", "WEB_VIEW_ONLY", "DIALOG_ONLY", "DEVICE_AUTH"};

    /** The request code of a callback kind (1 = login): the SDK's offset plus its position. */
    public static int i(int kind) {
        return d.e.m.j + kind - 1;
    }

    /** The name of a login behaviour (1 = NATIVE_WITH_FALLBACK). */
    public static String o(int behavior) {
        return BEHAVIORS[behavior - 1];
    }
}
