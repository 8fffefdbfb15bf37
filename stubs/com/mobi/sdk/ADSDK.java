package com.mobi.sdk;

import android.content.Context;

/** Stand-in for AltaMob's ADSDK (no network; see adstubs.StandIn). */
public class ADSDK {
    private static final ADSDK INSTANCE = new ADSDK();

    public static ADSDK getInstance(Context context) {
        return INSTANCE;
    }

    public void init() {
    }
}
