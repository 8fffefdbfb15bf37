package com.elderix.sdk.ui.view.base;

/**
 * A part of an ad view that follows its playback (the ad view's slots).
 */
public interface ViewStateListener {
    default void onStopped() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    /**
     * AbstractImageCardView's 100 ms refresh loop always passes 0.
     */
    default void onProgress(int position) {
    }
}
