/*
 * Wall-clock time in whole seconds since the epoch, cast to int.
 */
package app.util;

public final class TimeUtils {
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
