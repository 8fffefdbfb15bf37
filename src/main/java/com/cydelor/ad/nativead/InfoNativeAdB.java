/*
 * Adds nothing to InfoNativeAdA, so every load answers NO_FILL by the same path.
 */
package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.server.AdItem.AdInfo;

/**
 * In-house native ad ("Ufoto", channel 14); same as InfoNativeAdA.
 */
public class InfoNativeAdB extends InfoNativeAdA {
    public InfoNativeAdB(Context context, AdInfo adInfo) {
        super(context, adInfo);
    }
}
