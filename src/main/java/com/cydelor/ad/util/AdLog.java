/*
 * Formats a log line and writes it at verbose level. With "%" in the text the arguments are
 * formatted in, e.g. ("level %d", 2) gives "level 2"; without it, or on a bad format, they are
 * appended, e.g. ("slot", 5) gives "slot [5]".
 */
package com.cydelor.ad.util;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

/**
 * Channel-wrapper log under DebugLog's tag. Takes a format with its arguments, or a tag and a
 * message (a text without '%' gets its arguments appended).
 */
public class AdLog {
    public static void log(String format, Object... args) {
        String msg = format;
        if (args != null && args.length > 0) {
            try {
                msg = format.contains("%") ? String.format(Locale.US, format, args)
                        : format + " " + Arrays.toString(args);
            } catch (RuntimeException e) {
                msg = format + " " + Arrays.toString(args);
            }
        }
        Log.v("DemoAdSdk", msg);
    }
}
