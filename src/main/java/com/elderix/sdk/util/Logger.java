/*
 * Thin static wrappers over android.util.Log. Most use one fixed tag, and the formatted debug call
 * uses the English locale so numbers format the same on every device.
 */
package com.elderix.sdk.util;

import android.util.Log;

import java.util.Locale;

public class Logger {
    static final String TAG = "Elderix";

    public static void error(Throwable t) { Log.e(TAG, String.valueOf(t.getMessage()), t); }
    public static void warn(String tag, String msg) { Log.w(tag, msg); }
    public static void info(String msg) { Log.i(TAG, msg); }
    public static void debug(String msg) { Log.d(TAG, msg); }
    public static void debug(String tag, String fmt, Object... args) { Log.d(tag, String.format(Locale.ENGLISH, fmt, args)); }
}
