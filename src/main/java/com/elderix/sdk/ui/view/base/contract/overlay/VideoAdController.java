/*
 * Lets callers check the pause state, resume playback and switch to the end-card views.
 */
package com.elderix.sdk.ui.view.base.contract.overlay;

/** A video view with an end card. */
public interface VideoAdController {
    boolean isPaused();
    void resumeVideo();
    void showEndCardViews();
}
