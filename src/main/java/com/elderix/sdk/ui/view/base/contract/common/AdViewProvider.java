/*
 * Pairs with AdController: it receives the view through setController, builds the views to show
 * and answers size and dismiss queries. The defaults play automatically and ignore playback start
 * and stop, so an implementation overrides only what it needs.
 */
package com.elderix.sdk.ui.view.base.contract.common;

import android.view.View;

/**
 * The presenter of a video view: builds its views and reacts to playback.
 */
public interface AdViewProvider {
    View[] buildViews();
    /** The skip layout (countdown button and its mask). */
    View createPrimaryView();
    void setController(AdController controller);
    boolean canDismiss();
    int getWidth();
    int getHeight();
    void pause();
    void resumeAd();
    /** Runs the host's end-of-ad state (dismiss or replay) once the video completes. */
    void restoreState();

    /** True when the video starts as soon as it is prepared; end-card layouts only prepare it. */
    default boolean isAutoPlay() {
        return true;
    }

    default void onPlaybackStarted() {
    }

    default void onPlaybackStopped() {
    }
}
