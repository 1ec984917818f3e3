package d.e.k0.f0.i;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Stand-in for the Facebook SDK's CrashShieldHandler (obfuscated name): an object that threw is left alone. */
public final class a_2 {
    private static final Set<Object> crashing = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static boolean b(Object o) {
        return crashing.contains(o);
    }

    public static void a(Throwable e, Object o) {
        crashing.add(o);
        System.out.println("facebook: " + o.getClass().getSimpleName() + " failed: " + e);
    }
}
