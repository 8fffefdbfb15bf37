/*
 * The view side a presenter reports to: it registers video event listeners, wraps a JSON event in
 * a runnable, and receives the video view.
 */
package com.elderix.sdk.ui.view.base.contract.video;

import android.view.View;

import com.elderix.sdk.ui.tracking.VideoEvents;

import org.json.JSONObject;

/** The view side a VPAID presenter reports to. */
public interface VideoEventCallbacks {
    void addEventListener(VideoEvents.VideoEventListener listener);
    Runnable createEventRunnable(JSONObject event);
    void setVideoView(View view);
}
