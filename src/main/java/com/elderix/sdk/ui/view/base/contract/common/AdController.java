/*
 * Declares the operations an AdViewProvider drives on its video view through setController:
 * showing the end card, cover, controls and skip button, running the progress timer, sound and
 * playback control, and queries for position, duration, skip timing and start state. setCallback
 * hands the view the VideoEventListener that hears its events, and onPlayerEvent passes player
 * updates in.
 */
package com.elderix.sdk.ui.view.base.contract.common;

import android.view.View;

import com.elderix.sdk.core.VideoPlayer;
import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.ui.tracking.VideoEvents;

import java.util.Map;

/**
 * The video view as its presenter drives it (AdVideoView implements it).
 */
public interface AdController {
    AdState getState();
    void showEndCard();
    void hideEndCard();
    void startProgressTimer();
    void stopProgressTimer();
    void setCallback(VideoEvents.VideoEventListener callback);
    void showControls();
    void showSkipButton();
    /** Touches on the view toggle the sound. */
    void bindTouchToggle(View v);
    /** Taps on the view count as clicks. */
    void bindTouchForward(View v);
    void showCover();
    /** Asks the host for the end card (dismiss) after the delay. */
    void showEndCardDelayed(long delay);
    void mute();
    void unmute();
    boolean pause();
    boolean resume();
    boolean start();
    void onPause();
    void stopPlayback();
    void prepareResume();
    void reset();
    int getEffectiveSkipOffset();
    int getEffectiveSkipDuration();
    int getPlaybackPosition();
    int getDuration();
    boolean isPlayStarted();
    View createEndCardView();
    void onPlayerEvent(VideoPlayer player);
    void setOptions(Map<String, Object> options);
    boolean isAutoPlay();
    boolean isMuted();
}
