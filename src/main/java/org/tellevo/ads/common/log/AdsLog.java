/*
 * Writes the SDK's log lines through android.util.Log, under the tag "AdsSdk" or "AdsSdk-" plus a
 * caller tag. Messages are formatted with Locale.US. The plain d, i and v methods and the tagged
 * debug and info methods write only while either switch is on. The warning and error methods
 * always write. e, wTag and eTag also pass a trailing Throwable argument to Log as the stack
 * trace.
 */
package org.tellevo.ads.common.log;

import android.util.Log;

import java.util.Locale;

/**
 * SDK logging. Errors and warnings are always written; debug, info and verbose lines only while
 * the developer switch (setDebug) or the device-property switch (setEnableLog) is on.
 */
public final class AdsLog {

    private static final String TAG = "AdsSdk";

    /**
     * Volatile so a switch set on one thread is seen by logging calls on other threads without
     * locking.
     */
    private static volatile boolean debug;

    private static volatile boolean enableLog;

    private AdsLog() {
    }

    public static void setDebug(boolean debug) {
        AdsLog.debug = debug;
    }

    public static void setEnableLog(boolean enableLog) {
        AdsLog.enableLog = enableLog;
    }

    private static boolean isOn() {
        return debug || enableLog;
    }

    public static void d(String fmt, Object... args) {
        if (isOn()) Log.d(TAG, format(fmt, args));
    }

    public static void i(String fmt, Object... args) {
        if (isOn()) Log.i(TAG, format(fmt, args));
    }

    public static void v(String fmt, Object... args) {
        if (isOn()) Log.v(TAG, format(fmt, args));
    }

    public static void w(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        // A Throwable that is the last argument serves both as a format argument and as the
        // printed stack trace; one placed elsewhere prints no trace.
        Log.e(TAG, format(fmt, args), throwable(args));
    }

    public static void dTag(String tag, String fmt, Object... args) {
        if (isOn()) Log.d(tag(tag), format(fmt, args));
    }

    public static void iTag(String tag, String fmt, Object... args) {
        if (isOn()) Log.i(tag(tag), format(fmt, args));
    }

    /**
     * The first element is the format of the rest.
     */
    public static void iTag(String tag, Object... args) {
        // Null or empty args log nothing. Otherwise args[0] becomes the format and the remaining
        // elements become its arguments; for example {"%s ok", "net"} logs "net ok".
        if (args == null || args.length == 0) return;
        Object[] rest = new Object[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        iTag(tag, String.valueOf(args[0]), rest);
    }

    public static void wTag(String tag, String fmt, Object... args) {
        // Unlike w, this passes a trailing Throwable to Log, so its stack trace is printed.
        Log.w(tag(tag), format(fmt, args), throwable(args));
    }

    public static void eTag(String tag, String fmt, Object... args) {
        Log.e(tag(tag), format(fmt, args), throwable(args));
    }

    public static void eTag(String tag, Throwable t) {
        Log.e(tag(tag), String.valueOf(t), t);
    }

    private static String tag(String tag) {
        return TAG + "-" + tag;
    }

    /**
     * A message without arguments is written as it is, since it may hold a '%'.
     */
    private static String format(String fmt, Object... args) {
        // A message without arguments is returned untouched, so text such as "50%" logs as it is
        // instead of failing to format.
        if (args == null || args.length == 0) return String.valueOf(fmt);
        try {
            return String.format(Locale.US, fmt, args);
        } catch (RuntimeException e) {
            // A bad format or mismatched arguments makes String.format throw. The raw format is
            // logged instead, so the exception does not reach the caller.
            return fmt;
        }
    }

    private static Throwable throwable(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
