/*
 * Lazily created singleton that owns a Handler bound to the main looper.
 */
package app.payment.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static volatile MainThread instance;

    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The volatile field lets the unlocked first check see a fully built instance, and the locked
     * second check stops two threads from each creating one.
     */
    public static MainThread getInstance() {
        if (instance == null) {
            synchronized (MainThread.class) {
                if (instance == null) {
                    instance = new MainThread();
                }
            }
        }
        return instance;
    }


}
