package d.e.l0;

import android.content.Intent;

/** Stand-in for the Facebook SDK's callback that LoginManager registers with a manager (obfuscated name). */
public class s implements d.e.k0.d_2.a_2 {
    private final v manager;
    private final d.e.g_2<x> callback;

    public s(v manager, d.e.g_2<x> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return manager.d(resultCode, data, callback);
    }
}
