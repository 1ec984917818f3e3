/*
 * Reports a consume outcome as a Boolean: a res.a of zero hands TRUE to callback, while any other
 * value logs res.b and hands FALSE. The billing argument is not stored.
 */
package app.billing.google;

import android.util.Log;

import d.a.a.a.h;
import d.a.a.a.j;

public class ConsumeListener implements j {

    public final c.r<Boolean> callback;

    public ConsumeListener(GooglePlayPaymentHandler billing, c.r<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public void a(h res, String result) {
        if (res.a == 0) {
            callback.c(Boolean.TRUE);
        } else {
            Log.w("google-iab", "Consume response is: " + res.b);
            callback.c(Boolean.FALSE);
        }
    }

}
