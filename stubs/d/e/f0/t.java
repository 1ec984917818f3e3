package d.e.f0;

import android.content.Context;
import android.os.Bundle;

/** Stand-in for the Facebook SDK's InternalAppEventsLogger (obfuscated name): it logs app events. */
public class t {
    public final Impl a;

    public t(Context context) {
        this.a = new Impl();
    }

    /** The logger behind it: here an app event is printed. */
    public static class Impl {
        public void f(String eventName, Double value, Bundle parameters) {
            System.out.println("facebook: app event " + eventName);
        }
    }
}
