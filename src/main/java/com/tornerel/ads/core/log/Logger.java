package com.tornerel.ads.core.log;

import android.util.Log;

/**
 * Logger.
 * <p>
 * It's safe to use this class on multiple threads.
 */
public final class Logger {

    /**
     * Volatile so a change made on one thread is seen by every thread that logs next.
     */
    private static volatile boolean sEnabled = true;
    private static volatile boolean sDebugEnabled;
    private static final String TAG = "logger";

    /**
     * Log data in debug mode.
     */
    public static void debug(String message, Object... args) {
        // Debug output is off until sDebugEnabled is set; warn and error ignore this flag.
        if (sDebugEnabled) {
            print(Log.DEBUG, null, message, args);
        }
    }

    /**
     * Log warning data.
     */
    public static void warn(String message, Object... args) {
        print(Log.WARN, null, message, args);
    }

    /**
     * Log error. If message equals null, throwable's message will show.
     */
    public static void error(Throwable t) {
        print(Log.ERROR, t, null);
    }

    /**
     * Log error message.
     */
    public static void errorMessage(String message, Object... args) {
        print(Log.ERROR, null, message, args);
    }

    /**
     * Every entry point ends here, so sEnabled switches all output off at once.
     */
    private static void print(int priority, Throwable t, String message, Object... args) {

        if (!sEnabled) {
            return;
        }

        // Formatting only runs when args are given, so a message holding a bare % with no args
        // prints unchanged.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        if (t != null) {
            // error passes a null message, so the throwable's own message is printed above its
            // stack trace.
            message = message == null ? t.getMessage() : message;
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(t));
        }

        Log.println(priority, TAG, message);
    }

}
