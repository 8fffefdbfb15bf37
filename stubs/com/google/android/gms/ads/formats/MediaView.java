package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

import adstubs.StandIn;

/** Stand-in for Google Mobile Ads' MediaView: a plain placeholder. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        // Fixed placeholder here; Google's MediaView renders the ad's media.
        setBackground(StandIn.image());
    }
}
