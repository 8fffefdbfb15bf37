package com.intowow.sdk;

import android.content.Context;

/** Stand-in for Intowow's I2WAPI (no network; see adstubs.StandIn). */
public class I2WAPI {
    public static void init(Context context, boolean debug, boolean verbose) {
    }
}
