package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstubs.StandIn;

/** Stand-in for Facebook Audience Network's MediaView: a plain placeholder. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        // Fixed placeholder here; Audience Network's MediaView renders the ad's media.
        setBackground(StandIn.image());
    }
}
