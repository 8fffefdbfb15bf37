/*
 * Base of each channel banner: AdView builds it with a context and placement id, sets the
 * listener, calls load, and after onLoaded puts getView into its layout; destroy ends it.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdListener;

/**
 * One channel's banner; AdView places its view.
 */
public abstract class BannerAdBase implements Ad {
    protected Context context;
    protected String placementId;
    protected AdListener listener;

    public BannerAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /**
     * AdView sets this before it calls load.
     */
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void destroy();

    public abstract View getView();

    public abstract boolean isLoaded();
}
