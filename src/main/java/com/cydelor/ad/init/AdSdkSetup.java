/*
 * Holds the application context process-wide in a static field and builds a DeviceInfo error
 * report from an error type and a reason.
 */
package com.cydelor.ad.init;

import android.content.Context;

/**
 * Keeps the application context given at AdSdk.init and builds error reports from it.
 */
public class AdSdkSetup {
    private static Context context;
    private final int errorType;
    private final String reason;

    public static void setup(Context ctx) {
        // Keeps the application context rather than the one given, so an activity passed here is
        // not held; getContext returns null until this runs.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public AdSdkSetup(int errorType, String reason) {
        this.errorType = errorType;
        this.reason = reason;
    }

    public DeviceInfo build() {
        try {
            // Any exception from the DeviceInfo constructor is rethrown unchecked, with the
            // original as its cause.
            return new DeviceInfo(context, errorType, reason);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
