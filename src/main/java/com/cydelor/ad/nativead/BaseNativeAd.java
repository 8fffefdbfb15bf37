package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.server.AdItem.AdInfo;

/**
 * A base class for different native ad implementations.
 */
public abstract class BaseNativeAd implements Ad {
	
    protected Context context = null; 
    protected String placementId = null; // the id used to load ad
    protected AdInfo adInfo = null; // ad info
    /**
     * 0 means unset; InMobiNativeAd then falls back to the screen width.
     */
    protected int width = 0; // ad width
    protected boolean answered = false;
    protected AdListener listener = null;
    
	/**
	 * The placement id is taken from adItem.advertiseKey and adItem is kept; the other constructor
	 * leaves adInfo null.
	 */
	public BaseNativeAd(Context context, AdInfo adItem) {
		this.context = context;
		placementId = adItem.advertiseKey;
		adInfo = adItem;
	}
	
	public BaseNativeAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object o){
    	if(o == null) return false;
    	if(o == this) return true;
    	if(!o.getClass().equals(this.getClass())) return false;
    	return TextUtils.equals(placementId, ((BaseNativeAd)o).placementId);
    }
    
    public void setListener(AdListener listener) {
    	this.listener = listener;
    }
	
	/**
	 * Load native advertisement data using the place information.
	 */
	public abstract void loadAd();

	/**
	 * Register the views used to present this advertisement and
	 * to trigger its clicks.
	 * 
	 * @param holder a {@linkplain NativeAdViewHolder} instance to
	 * hold views related to presenting the advertisement.
	 */
	public abstract void bindViews(NativeAdViewHolder holder);
	
    /**
     * Destroy the advertisement.
     */
    public abstract void destroy();

    /**
     * Test whether this advertisement has been loaded.
     * 
     * @return {@code true} if loaded.
     */
    public abstract boolean isAdLoaded();

    /**
     * Get the icon URL of this advertisement.
     *  
     * @return the icon URL.
     */
    public abstract String getIconUrl();
    
    /**
     * Get the requested title of this advertisement.
     *  
     * @return the title.
     */
    public abstract String getTitle();
    
    /**
     * Get the requested call-to-action text of this advertisement.
     *  
     * @return the call-to-action text.
     */
    public abstract String getCallToAction();
    
    /**
     * Get the requested description of this advertisement.
     *  
     * @return the description.
     */
    public abstract String getDescription();
    
    /**
     * Create a view to show the advertisement contents, such as pictures and/or videos.
     * 
     * @return the view
     */
    public abstract View createMediaView();
    
    /**
     * Create the ad view of this advertisement.
     * 
     * @return the ad view
     */
    public abstract View createAdView();
    
    /**
     * Check if the ad view is responsible to handle clicks in ad.
     * 
     * @return {@code true} if the ad view handles clicks
     */
    public boolean shouldHandleClick() {
    	// Defaults to false; no subclass here overrides it.
    	return false;
    }
}
