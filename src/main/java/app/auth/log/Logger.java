/*
 * Writes to android.util.Log under one fixed tag at info, debug or error level. The other method
 * names are aliases that forward to info, debug or one of the two error overloads.
 */
package app.auth.log;

import android.util.Log;

/**
 * The SDK's one logger. Messages are printf-style; every name the files call is a level of it.
 */
public final class Logger {
    private static final String TAG = "GarenaSdk";

    /**
     * Formats only when arguments are given, so a message containing % with no arguments is logged
     * unchanged instead of going through String.format.
     */
    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        debug(message, args);
    }

    public static void logDebug(String message) {
        debug(message);
    }

    public static void log(String message) {
        info(message);
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(Throwable e) {
        // String.valueOf logs a null exception message as "null", and the stack trace is still
        // attached.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void log(Throwable e) {
        error(e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void exception(Throwable e) {
        error(e);
    }
}
