/*
 * Static logging helpers that forward to android.util.Log at the matching level only when
 * IS_DEBUG_MODE is true and the message is non-null. With the flag false as shown, every call does
 * nothing.
 */
package com.elvivia.tva.utils;

import android.util.Log;

public final class DebugLog {
    /**
     * A boxed Boolean, auto-unboxed in each check below.
     */
    public final static Boolean IS_DEBUG_MODE = false;


    public static void debug(String TAG, String msg) {
        if (IS_DEBUG_MODE && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String TAG, String msg) {
        if (IS_DEBUG_MODE && msg != null) {
            Log.e(TAG, msg);
        }
    }

    public static void info(String TAG, String msg) {
        if (IS_DEBUG_MODE && msg != null) {
            Log.i(TAG, msg);
        }
    }

    public static void verbose(String TAG, String msg) {
        if (IS_DEBUG_MODE && msg != null) {
            Log.v(TAG, msg);
        }
    }

    public static void warning(String TAG, String msg) {
        if (IS_DEBUG_MODE && msg != null) {
            Log.w(TAG, msg);
        }
    }
}
