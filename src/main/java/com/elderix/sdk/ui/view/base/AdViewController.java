/*
 * Declares, on top of AdViewControl, what an ad view controller must supply: wiring, request and
 * placement ids, viewability thresholds, start/stop and shown/hidden transitions, event polling,
 * playback queries and teardown. It holds no state; BaseAdView in this document implements every
 * method.
 */
package com.elderix.sdk.ui.view.base;

import android.view.View;

import com.elderix.sdk.core.AdContract;
import com.elderix.sdk.ui.view.ViewableView;
import com.intowow.sdk.InternalRequestInfo;

import java.util.Map;

import org.json.JSONObject;

public abstract class AdViewController implements AdViewControl {

    public abstract boolean isEnded();

    public abstract void registerClickView(View view);

    public abstract void setCallback(AdContract.Callback callback);

    public abstract void attachView(ViewableView vc);

    public abstract void setRequestInfo(InternalRequestInfo requestInfo);

    public abstract void setRequestId(String requestId);

    public abstract void setOptions(Map<String, Object> opts);

    public abstract View getOverlayView();

    public abstract void setPlacementId(String placementId);

    public abstract void setSessionId(String sessionId);

    public abstract void setViewableSeconds(int second);

    public abstract void setImpressionDelay(long millis);

    public abstract void setViewableDuration(int duration);

    public abstract void setViewableTime(long millis);

    /**
     * Takes the oldest queued event for the name; BaseAdView returns null when none is queued.
     */
    public abstract JSONObject pollPendingEvent(String eventName);

    public abstract void setViewableArea(int percentage);

    /**
     * In BaseAdView, start and stop return false only when already in the requested state, and
     * true both on a change and before attachView.
     */
    public abstract boolean start();

    public abstract boolean stop();

    public abstract boolean markShown();

    public abstract boolean markHidden();

    public abstract boolean isImpressionSent();

    public abstract void destroy();

    public abstract int getCurrentPosition();

    public abstract int getTotalDuration();

    public abstract int getSkipOffset();

    public abstract int getSkipDuration();

    public abstract void onPause();

    public abstract void onResume();
}
