package app.payment.util;

import c.g_2;
import c.i;

import java.util.concurrent.TimeoutException;

/**
 * <p>A {@link g_2} that always throws a {@link TimeoutException}.
 */
public final class TimeoutThrower implements g_2 {

    @Override
    public Object a(i timeout) {
        // Throw an exception.
        try {
            throw new TimeoutException();
        } catch (Throwable e) {
            // Rethrows the checked TimeoutException unchecked; the cast to T is erased, so nothing
            // wraps it and the return is never reached.
            this.<RuntimeException>sneakyThrow0(e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Throwable> RuntimeException sneakyThrow0(Throwable t) throws T {
        throw (T) t;
    }
}
