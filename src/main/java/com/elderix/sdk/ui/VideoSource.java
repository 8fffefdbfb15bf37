/*
 * Carries a video URL and the event listener that VideoEvents.setVideo installs as the end card's
 * replaceable listener.
 */
package com.elderix.sdk.ui;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.tracking.VideoEvents;

/** The video a controller's tracker reports on: its URL and who hears its events. */
public class VideoSource {
    String videoUrl;
    VideoEvents.VideoEventListener listener;

    public static VideoSource create(AdModel model) {
        return new VideoSource();
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public void setEventListener(VideoEvents.VideoEventListener l) {
        // A null listener leaves the end card with no replaceable listener once setVideo runs.
        listener = l;
    }

    public VideoEvents.VideoEventListener getEventListener() {
        return listener;
    }
}
