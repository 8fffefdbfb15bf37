/*
 * Writes usage events to the Android log at info level, with the parameters after the key. onEvent
 * and the two-argument logEvent send the key alone. init keeps the application context.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Usage-event log: each event is written to the log with its parameters.
 */
public class EventCollector {
    private static final String TAG = "EventCollector";
    static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void onEvent(Context context, String key) {
        logEvent(context, key, null);
    }

    public static void logEvent(Context context, String key) {
        logEvent(context, key, null);
    }

    public static void logEvent(Context context, String key, Map<String, String> params) {
        // A null or empty map logs the key alone; e.g. "open" with {slot=3} logs "open {slot=3}".
        Log.i(TAG, key + (params == null || params.isEmpty() ? "" : " " + params));
    }
}
