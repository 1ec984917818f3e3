package d.e.l0;

import android.content.Intent;

/** Stand-in for the Facebook SDK's process-wide login callback (obfuscated name): it only keeps the token. */
public class u implements d.e.k0.d_2.a_2 {
    private final v manager;

    public u(v manager) {
        this.manager = manager;
    }

    @Override
    public boolean a(int resultCode, Intent data) {
        return manager.d(resultCode, data, null);
    }
}
