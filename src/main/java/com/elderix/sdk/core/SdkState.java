/*
 * Holds the process-wide state that ad views share. There is one lazily created instance holding
 * the app config, a tracker of the ad views on screen, the single VideoPlayer, the ids of attached
 * ads and the first-shown time of each request. The ad views reach all of it through getInstance.
 */
package com.elderix.sdk.core;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.base.AdViewControl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK-wide state the ad views share: the app config, the video player, the views being
 * tracked for viewability, and the time each request was first shown.
 */
public class SdkState {
    /** Ad views currently on screen and their registered click views. */
    public static class ViewTracker {
        /**
         * A plain HashSet with no locking; registering the same view twice keeps one entry.
         */
        final Set<AdViewControl> views = new HashSet<>();
        /**
         * Registering a view again replaces its key.
         */
        final Map<View, Integer> clickViews = new HashMap<>();

        public void register(AdViewControl v) { views.add(v); }
        public void unregister(AdViewControl v) { views.remove(v); }
        public void addClickView(View v, int key) { clickViews.put(v, key); }
    }

    private static SdkState instance;
    private AppConfig config = new AppConfig();
    private final ViewTracker viewTracker = new ViewTracker();
    private final VideoPlayer videoPlayer = new VideoPlayer();
    /**
     * Keyed by request id; setRequestShownTime keeps only the first time recorded for an id.
     */
    private final Map<String, Long> shownTimes = new HashMap<>();
    /**
     * Holds AdModel ids; adding or removing the same id twice has no further effect.
     */
    private final Set<Integer> attachedAds = new HashSet<>();
    private String userAgent;
    private String trackingKey = "";

    /**
     * The context argument is not used; every caller gets the same instance.
     */
    public static synchronized SdkState getInstance(Context context) {
        if (instance == null) instance = new SdkState();
        return instance;
    }

    public AppConfig getAppConfig() { return config; }
    public void setAppConfig(AppConfig c) { config = c; }
    public ViewTracker getViewTracker() { return viewTracker; }
    public VideoPlayer getVideoPlayer() { return videoPlayer; }
    public String getTrackingKey() { return trackingKey; }

    /** The sponsor line shown in the marquee; none by default. */
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String ua) { userAgent = ua; }

    /**
     * Keyed by model id, so two models with the same id share one entry.
     */
    public synchronized void setAdAttached(boolean attached, AdModel model) {
        if (attached) attachedAds.add(model.getId()); else attachedAds.remove(model.getId());
    }

    /** Records the first time a request was shown; later calls keep the first time. */
    public synchronized void setRequestShownTime(String requestId, long time) {
        if (!shownTimes.containsKey(requestId)) shownTimes.put(requestId, time);
    }

    /** A tracker shared by the session; sessions share none in this build. */
    public VideoEvents getPresenter(String sessionId) { return null; }
}
