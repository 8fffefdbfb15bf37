package com.mopub.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import adstubs.StandIn;

/** Stand-in for MoPub's Drawables: each is a plain placeholder. */
public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON;

    public Drawable createDrawable(Context context) {
        return StandIn.image();
    }
}
