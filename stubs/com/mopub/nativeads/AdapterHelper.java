package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for MoPub's AdapterHelper: builds the ad's view from its renderer. */
public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    /**
     * This stub ignores convertView and inflates a new view on every call, whereas MoPub reuses a
     * convertView that is given.
     */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd) {
        return nativeAd.createAdView(context, parent);
    }
}
