/*
 * Declares the factory methods one splash video layout is assembled from, each returning a single
 * view, plus queries for cover image, full layout, video size and user agent; two of them read the
 * current AdState.
 */
package com.elderix.sdk.ui.view.ad.builder.basic;

import android.view.View;

import com.elderix.sdk.core.state.AdState;

/**
 * Builds the views of a splash video layout.
 */
public interface ViewBuilder {
    boolean hasCoverImage();
    View createCoverView();
    View createSpeakerView();
    View createVideoView();
    View createAdIconView();
    boolean isReplayEvent(AdState state);
    View createBackgroundView();
    View createReplayButton();
    View createArriveButton();
    String getUserAgent();
    View createWifiTagView();
    View createMarqueeLabel(String text, View[] targets);
    View createSponsorIconView();
    View createEngageButton();
    View createCountdownView();
    View createSkippableLayout(AdState state, long ts);
    boolean isFullLayout();
    int getVideoWidth();
    int getVideoHeight();
}
