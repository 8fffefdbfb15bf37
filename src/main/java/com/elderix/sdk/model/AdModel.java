/*
 * Holds one ad as a creative type with maps of assets and properties, plus ids, a custom event,
 * extras, config and tracking events. Builders fill it through the chaining add and set methods,
 * and views read it through typed getters. getVideoUrl finds the VIDEO asset and returns its file
 * name as the url.
 */
package com.elderix.sdk.model;

import com.elderix.sdk.mediation.event.CustomEventListener;
import com.elderix.sdk.model.asset.AdAsset;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.property.EngageArea;
import com.elderix.sdk.model.property.PropertyKey;
import com.elderix.sdk.model.type.AdType;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One ad: its creative type, assets and properties (the ad profile the factories take).
 */
public class AdModel {
    /**
     * The kinds of end-of-ad events that AdState carries.
     */
    public enum AdEventType {DISMISS, REPLAY, NON_SKIPPABLE_TIME}

    /** A mediation custom event that reports through a CustomEventListener. */
    public interface CustomEvent {
        void setListener(CustomEventListener listener);
    }

    /**
     * Local id: getKey turns it into the playback key (42 gives "42"), and SdkState tracks
     * attached ads by it.
     */
    private final int id;
    private final AdType type;
    /**
     * One asset per type; adding a second asset of a type replaces the first.
     */
    private final Map<AdAssetType, AdAsset> assets = new EnumMap<>(AdAssetType.class);
    private final Map<PropertyKey, Object> properties = new EnumMap<>(PropertyKey.class);
    /**
     * Both stay -1 until setIds is called.
     */
    private int adId = -1;
    private int creativeId = -1;
    private CustomEvent customEvent;
    private JSONObject extras;
    /**
     * Never reassigned; AdModelHelper reads flags such as HIDE_COUNTDOWN from it.
     */
    private JSONObject config = new JSONObject();
    private JSONObject trackingEvents = new JSONObject();

    public AdModel(int id, AdType type) {
        this.id = id;
        this.type = type;
    }

    public AdModel addAsset(AdAssetType t, AdAsset a) { assets.put(t, a); return this; }
    public AdModel setProperty(PropertyKey k, Object v) { properties.put(k, v); return this; }
    public void setCustomEvent(CustomEvent e) { customEvent = e; }
    public void setIds(int adId, int creativeId) { this.adId = adId; this.creativeId = creativeId; }
    public void setExtras(JSONObject e) { extras = e; }
    public void setTrackingEvents(JSONObject t) { trackingEvents = t; }

    public int getId() { return id; }
    public String getKey() { return String.valueOf(id); }
    public int getAdId() { return adId; }
    public int getCreativeId() { return creativeId; }
    public AdType getCreativeType() { return type; }
    /** The placement format of the creative; overlay formats are the end-card types. */
    public AdType getFormat() { return type; }
    public CustomEvent getCustomEvent() { return customEvent; }
    public JSONObject getTrackingEvents() { return trackingEvents; }
    public JSONObject getExtras() { return extras; }
    public JSONObject getConfig() { return config; }
    public AdAsset getAsset(AdAssetType t) { return assets.get(t); }
    public boolean hasAsset(AdAssetType t) { return assets.containsKey(t); }
    /**
     * Returns the model itself, since properties live on it.
     */
    public AdModel getProperties() { return this; }
    public boolean hasProperty(PropertyKey k) { return properties.containsKey(k); }
    /**
     * Call hasProperty first: a missing key throws NullPointerException, and a value that is not a
     * Number throws ClassCastException.
     */
    public double getPropertyValue(PropertyKey k) { return ((Number) properties.get(k)).doubleValue(); }
    /**
     * Null when no engage area was set.
     */
    public EngageArea getEngageArea() { return (EngageArea) properties.get(PropertyKey.ENGAGE_AREA); }

    public String getVideoUrl() {
        AdAsset a = assets.get(AdAssetType.VIDEO);
        // A VIDEO asset that is not a MediaAsset gives null, as does a missing one.
        return a instanceof com.elderix.sdk.model.asset.MediaAsset ? ((com.elderix.sdk.model.asset.MediaAsset) a).getUrl() : null;
    }
}
