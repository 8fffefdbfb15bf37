/*
 * Keeps a list of video event listeners and the ad's tracking JSON, and fire turns an event name
 * into both a listener callback and the list of tracking URLs read from that JSON. One listener is
 * the replaceable one set through setEventListener, the others are added beside it;
 * VideoEvents.fire calls fire and passes the returned URLs on to its URL listener.
 */
package com.elderix.sdk.ui;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.tracking.VideoEvents;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad's event sink: it tells its listeners each video event with the tracking URLs the ad
 * lists for it ({"start": ["http://..."], ...}).
 */
public class EndCard {
    private final List<VideoEvents.VideoEventListener> listeners = new ArrayList<>();
    private VideoEvents.VideoEventListener eventListener;
    private JSONObject trackingEvents = new JSONObject();

    public static EndCard create(AdModel model) {
        return new EndCard();
    }

    public void setTrackingEvents(JSONObject events) {
        // A null object is replaced by an empty one, so fire then finds no URLs instead of
        // failing.
        trackingEvents = events != null ? events : new JSONObject();
    }

    /** Sets the listener that reports to the ad's callback, replacing the one set before. */
    public void setEventListener(VideoEvents.VideoEventListener l) {
        // If the old listener was also added through addEventListener, this removes it from the
        // list too.
        listeners.remove(eventListener);
        eventListener = l;
        addEventListener(l);
    }

    /** Adds a listener beside the one set; every listener gets every event. */
    public void addEventListener(VideoEvents.VideoEventListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    /** Tells the listeners the event; returns its tracking URLs. */
    public List<String> fire(String event) {
        List<String> urls = new ArrayList<>();
        JSONArray arr = trackingEvents.optJSONArray(event);
        for (int i = 0; arr != null && i < arr.length(); i++) urls.add(arr.optString(i));
        // Iterating a copy lets a listener add or remove listeners during its callback without
        // breaking the loop.
        for (VideoEvents.VideoEventListener l : new ArrayList<>(listeners)) {
            switch (event) {
                case "start": l.onStart(); break;
                case "firstQuartile": l.onFirstQuartile(); break;
                case "midpoint": l.onMidpoint(); break;
                case "thirdQuartile": l.onThirdQuartile(); break;
                case "complete": l.onComplete(); break;
                case "pause": l.onPause(); break;
                case "resume": l.onResume(); break;
                case "skip": l.onSkip(); break;
                case "replay": l.onReplay(); break;
                case "mute": l.onMute(); break;
                case "unmute": l.onUnmute(); break;
                case "viewed": l.onViewed(); break;
                case "error": l.onError(); break;
                // Names such as impression or click match no case, yet their URLs are still
                // returned and passed to onTracking.
                default: break;
            }
            if (!urls.isEmpty()) l.onTracking(urls);
        }
        return urls;
    }
}
