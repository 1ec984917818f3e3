/*
 * Holds four static boolean switches, each false until some code sets it.
 */
package app.config;

public class DebugFlags
{
    public static boolean strictMode;

    public static boolean verboseLogging;

    public static boolean useTestServer;

    public static boolean loggingEnabled;
}
