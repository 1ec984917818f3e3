/*
 * Holds two static boolean switches, volatile so a write on one thread is seen by reads on others.
 */
package app.config;

public class ReleaseFlags
{
    public static volatile boolean analyticsEnabled;

    public static volatile boolean crashReporting;
}
