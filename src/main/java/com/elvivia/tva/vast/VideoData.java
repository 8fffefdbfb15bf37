/*
 * Carries one video ad from a VAST response to the players and ad views: the media URL, tracking
 * URLs per event type, impression and click-tracking URLs, the click-through target and labels.
 * Most fields are public and filled directly, while title, brand and icon are package-private and
 * read through getters.
 */
package com.elvivia.tva.vast;

import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * One video ad of a VAST, as the players and the ad views read it.
 */
public class VideoData implements Serializable {
    public String videoUrl;
    public HashMap<TRACKING_EVENTS_TYPE, Vector<String>> timeTrackingEvents = new HashMap<>();
    public List<String> impressionEvents = new ArrayList<>();
    public List<String> videoClickTracking = new ArrayList<>();
    public String videoClickThrough;
    public String actionName;
    /** 1: the click-through opens in the in-app web view; 0: in the browser. */
    public int isWebview;
    String adTitle;
    String brandName;
    String iconUrl;

    public String getAdTitle() {
        return adTitle;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
