/*
 * Tracks one ad's life from impression to completion: playback calls (onPlaybackStarted,
 * onProgress, reportComplete, pause, resume) move a small state machine of started, viewed,
 * quartile, paused and completed flags, and each transition calls fire once. fire fans the event
 * name out to the vendor trackers, then to the end card's listeners, and reports every tracking
 * URL the end card returns to the URL listener. Impressions are timed on the main thread from
 * startTracking, clicks come from bound views, and the host callback hears impressions, clicks and
 * view pause and resume. release cancels pending timers and drops the trackers.
 */
package com.elderix.sdk.ui.tracking;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.EndCard;
import com.elderix.sdk.ui.VideoSource;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.ui.view.base.ViewStateListener;
import com.intowow.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The per-ad tracker: turns playback and user actions into ad events (start, quartiles, mute,
 * pause, skip, replay, complete), impressions and clicks, and hands them to the end card's
 * listeners, the viewability trackers and the host callback.
 */
public class VideoEvents implements ViewStateListener {
    public enum CreativeKind {IMAGE, VIDEO, WEBVIEW}

    public interface ErrorListener {
        void onError(String errMsg);

        void onTrackingError(String errMsg);
    }

    public interface PlaybackListener {
        void onRestart();
    }

    public interface UrlListener {
        void onUrlOpened(String url);

        void onEventSent(String url);
    }

    public interface CompleteListener {
        void onComplete();
    }

    /** A viewability vendor's tracker; it is told every event name. */
    public interface Tracker {
        void onEvent(String event);
    }

    /** Video events. All are optional. */
    public interface VideoEventListener {
        default void onStart() {
        }

        default void onFirstQuartile() {
        }

        default void onMidpoint() {
        }

        default void onThirdQuartile() {
        }

        default void onComplete() {
        }

        default void onPause() {
        }

        default void onResume() {
        }

        default void onSkip() {
        }

        default void onReplay() {
        }

        default void onMute() {
        }

        default void onUnmute() {
        }

        default void onViewed() {
        }

        default void onFullscreen() {
        }

        default void onError() {
        }

        /** The tracking URLs of the event just fired. */
        default void onTracking(List<String> urls) {
        }

        default void onTrackingFailed(List<String> reasons) {
        }
    }

    /** A video counts as viewed after this much playback. */
    static final int VIEWED_MS = 2000;

    private final AdViewFactory.ViewCallback callback;
    /**
     * Bound to the main looper, so the delayed impression runs on the UI thread whatever thread
     * called startTracking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Tracker> trackers = new ArrayList<>();
    private ErrorListener errorListener;
    private UrlListener urlListener;
    private CompleteListener completeListener;
    private PlaybackListener playbackListener;
    private EndCard endCard;
    private ViewableView viewableView;
    private String requestId, placementId, sessionId;
    private InternalRequestInfo requestInfo;
    private int trackingOption, viewableSeconds = 1, viewableDuration = -1, viewableArea = -1;
    /**
     * trackingSince is -1 while not tracking; viewedFor sums the finished on-screen spans in ms.
     */
    private long impressionDelay = 0, viewableTime = -1, trackingSince = -1, viewedFor = 0;
    /**
     * quartile counts the quartile events already fired, 0 to 3; duration is -1 until setDuration.
     */
    private int duration = -1, quartile = 0;
    private boolean started, completed, viewed, startTracked, silentStart, muted, paused, impressionSent;

    private final Runnable impressionTask = new Runnable() {
        @Override
        public void run() {
            reportImpression();
        }
    };

    public VideoEvents(Context context, AppConfig config, AdModel adModel, AdViewFactory.ViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Trackers hear the event first; without an end card no URLs are read and the URL listener
     * hears nothing.
     */
    private void fire(String event) {
        for (Tracker t : trackers) {
            t.onEvent(event);
        }
        if (endCard != null) {
            for (String url : endCard.fire(event)) {
                if (urlListener != null) urlListener.onEventSent(url);
            }
        }
    }

    public void setErrorListener(ErrorListener l) { errorListener = l; }
    public void setPlaybackListener(PlaybackListener l) { playbackListener = l; }
    public void setUrlListener(UrlListener l) { urlListener = l; }
    public void setCompleteListener(CompleteListener l) { completeListener = l; }
    public boolean isMuted() { return muted; }

    /** The video whose listener hears this ad's events. */
    public void setVideo(VideoSource video) {
        // An end card is made on demand so the video's listener has somewhere to live; a later
        // setEndCard replaces it along with that listener.
        if (endCard == null) endCard = EndCard.create(null);
        endCard.setEventListener(video.getEventListener());
    }
    public void setTrackingOption(int option) { trackingOption = option; }
    public void setEndCard(EndCard e) { endCard = e; }
    public void setViewableView(ViewableView v) { viewableView = v; }
    public void setViewableSeconds(int s) { viewableSeconds = s; }
    public void setViewableDuration(int d) { viewableDuration = d; }
    public void setViewableArea(int percent) { viewableArea = percent; }
    /**
     * Negative delays are clamped to 0, which posts the impression for the next main-loop turn.
     */
    public void setImpressionDelay(long ms) { impressionDelay = Math.max(0, ms); }
    public void setViewableTime(long ms) { viewableTime = ms; }
    public void setRequestInfo(InternalRequestInfo info) { requestInfo = info; }
    public void setRequestId(String id) { requestId = id; }
    public void setPlacementId(String id) { placementId = id; }
    public void setSessionId(String id) { sessionId = id; }
    public void setSilentStart(boolean silent) { silentStart = silent; }
    public void setDuration(int ms) { duration = ms; }
    public boolean isStartTracked() { return startTracked; }
    public void setStartTracked(boolean t) { startTracked = t; }

    public boolean addTracker(Tracker t) {
        return t != null && trackers.add(t);
    }

    /** Percentage of the ad container on screen. */
    public int getViewablePercentage() {
        Rect r = new Rect();
        if (viewableView == null || !viewableView.isShown() || !viewableView.getGlobalVisibleRect(r)) {
            return 0;
        }
        long area = (long) viewableView.getWidth() * viewableView.getHeight();
        // Visible area over full area, in long arithmetic so large views do not overflow: a
        // 200x100 view showing 200x50 gives 100*10000/20000 = 50.
        return area <= 0 ? 0 : (int) (100L * r.width() * r.height() / area);
    }

    /** How long the ad has been tracked on screen, in ms. */
    public long getViewableDuration() {
        // Example: two finished spans of 1000 and 500 ms plus 300 ms of the current span give
        // 1800.
        return viewedFor + (trackingSince < 0 ? 0 : System.currentTimeMillis() - trackingSince);
    }

    /** The impression has been counted. */
    public boolean isImpressionSent() {
        return impressionSent;
    }

    public void startTracking(View view) {
        // A repeat call while tracking keeps the first start time, so spans are not cut short.
        if (trackingSince < 0) trackingSince = System.currentTimeMillis();
        if (!impressionSent) {
            // Rescheduling restarts the delay: with a 1000 ms delay, calls at 0 and 600 ms send
            // the impression at 1600 ms.
            handler.removeCallbacks(impressionTask);
            handler.postDelayed(impressionTask, impressionDelay);
        }
    }

    public void stopTracking() {
        // Cancelling here means the delay must pass within one unbroken tracking span for the
        // impression to be sent.
        handler.removeCallbacks(impressionTask);
        if (trackingSince >= 0) {
            viewedFor += System.currentTimeMillis() - trackingSince;
            trackingSince = -1;
        }
    }

    public void addClickView(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportClick();
            }
        });
    }

    public void release() {
        // Drops every posted task, including a pending impression; end card listeners are left in
        // place.
        handler.removeCallbacksAndMessages(null);
        trackers.clear();
        playbackListener = null;
    }

    public void reportImpression() {
        // The flag makes the impression count once even if the timer and a direct call both run.
        if (impressionSent) return;
        impressionSent = true;
        fire("impression");
        if (callback != null) callback.onImpression(requestId);
    }

    public void reportClick() {
        fire("click");
        if (callback != null) callback.onClick(requestId);
    }

    public void reportStart() { onPlaybackStarted(); }
    public void reportFirstProgress(int position) { onProgress(position); }
    public void reportProgress(int position) { onProgress(position); }

    /**
     * Progress first, so viewed and any missing quartiles fire before complete.
     */
    public void reportEnd(int position) {
        onProgress(position);
        reportComplete();
    }

    public void reportMute() { fire("mute"); }
    public void reportUnmute() { fire("unmute"); }

    public void reportError(String code) {
        fire("error");
        if (errorListener != null) errorListener.onError(code);
    }

    public void reportPlaybackError() { reportError("playback"); }

    public void reportComplete() {
        if (completed || !started) return;
        // Fires any quartiles still missing: with duration 8000 and quartile at 2,
        // onProgress(8000) gives q = 4, capped to 3, so thirdQuartile fires before complete.
        if (duration > 0) onProgress(duration);
        completed = true;
        fire("complete");
        if (completeListener != null) completeListener.onComplete();
    }

    public void pause() {
        // The paused flag keeps repeated pauses from firing duplicate events; nothing is reported
        // before start or after completion.
        if (started && !completed && !paused) {
            paused = true;
            fire("pause");
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            fire("resume");
        }
    }

    /** The player's state (no event). */
    public void onMute() { muted = true; }
    public void onUnmute() { muted = false; }
    /** The user toggled the sound. */
    public void onMuteClick() { reportMute(); }
    /**
     * The click methods only fire events; isMuted changes only through onMute and onUnmute.
     */
    public void onUnmuteClick() { reportUnmute(); }

    public void onPlaybackStarted() {
        if (!started) {
            started = true;
            fire("start");
        } else {
            // After the first start, a new start from the player counts as a resume and fires only
            // if paused.
            resume();
        }
    }

    public void onPlaybackStopped() { pause(); }
    public void onPlaybackResumed() { resume(); }

    /** The user leaves through the skip button; before the end this is a skip. */
    public void onReplay() {
        if (started && !completed) {
            // Marking completed stops later progress and reportComplete from firing quartiles or
            // complete after the skip.
            completed = true;
            fire("skip");
        }
    }

    /** The replay button: play again from the start. */
    public void onControlClick() {
        if (!completed) return;
        // started stays true, so the next onPlaybackStarted does not fire start again, and
        // impressionSent stays set, so no second impression.
        completed = viewed = paused = false;
        quartile = 0;
        if (playbackListener != null) playbackListener.onRestart();
        fire("replay");
    }

    @Override
    public void onProgress(int position) {
        if (!started || completed || position <= 0) return;
        // The viewed mark falls at 2000 ms or at the end of a shorter video: with duration 1500 it
        // fires at 1500.
        if (!viewed && position >= Math.min(VIEWED_MS, duration > 0 ? duration : VIEWED_MS)) {
            viewed = true;
            fire("viewed");
        }
        if (duration <= 0) return;
        // Example: position 4100 of 8000 gives q = 16400/8000 = 2; from quartile 0 the loop fires
        // firstQuartile and midpoint together.
        int q = (int) (4L * position / duration);
        String[] names = {null, "firstQuartile", "midpoint", "thirdQuartile"};
        // Capping at 3 keeps positions at or past the end from firing complete here; only
        // reportComplete fires it.
        while (quartile < Math.min(q, 3)) {
            fire(names[++quartile]);
        }
    }

    /** The ad view was paused or resumed: the host hears it even before playback started. */
    @Override
    public void onPause() {
        // The host callback is told even when pause() fired nothing, such as before start.
        pause();
        if (callback != null) callback.onPause();
    }

    @Override
    public void onResume() {
        resume();
        if (callback != null) callback.onResume();
    }
}
