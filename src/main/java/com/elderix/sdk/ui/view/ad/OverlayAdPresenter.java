/*
 * Builds the views of an overlay video ad and adapts resume, dismissal and state restore to it.
 * setController keeps the controller as a VideoAdController when it implements that interface, and
 * buildViews returns null until both controllers are set. Besides the playback views, buildViews
 * creates the end card view, its overlay and a view-more button, binds each with bindTouchForward
 * and hides all three. The ad never auto-plays and can never be dismissed. restoreState goes to
 * the end card views whenever a video controller is set.
 */
package com.elderix.sdk.ui.view.ad;

import android.view.View;

import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.ViewUtils;
import com.elderix.sdk.ui.view.base.contract.common.AdController;
import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;
import com.elderix.sdk.ui.view.base.contract.overlay.AdOverlayBuilder;
import com.elderix.sdk.ui.view.base.contract.overlay.VideoAdCallbacks;
import com.elderix.sdk.ui.view.base.contract.overlay.VideoAdController;

public class OverlayAdPresenter extends BaseAdPresenter implements AdViewProvider, VideoAdCallbacks {
    /**
     * The same object as the inherited viewBuilder, used for the overlay views and the video size.
     */
    private final AdOverlayBuilder overlayBuilder;

    private VideoAdController videoController;

    public OverlayAdPresenter(AdOverlayBuilder viewBuilder) {
        super(viewBuilder);
        this.overlayBuilder = viewBuilder;
    }

    @Override
    public View[] buildViews() {
        if(this.controller == null || this.videoController == null) {
            return null;
        }

        View coverHolder = null;
        if(this.viewBuilder.hasCoverImage()) {
            coverHolder = this.overlayBuilder.createCoverView();
        }

        View speaker = this.overlayBuilder.createSpeakerView();
        this.controller.bindTouchToggle(speaker);

        View videoPlayer = this.overlayBuilder.createVideoView();
        this.controller.bindTouchToggle(videoPlayer);

        View wifi = null;
        View carousel = null;
        View sponsorIcon = null;

        String userAgent = this.viewBuilder.getUserAgent();
        if(!StringUtils.isEmpty(userAgent)) {
            wifi = this.overlayBuilder.createWifiTagView();
            speaker.setAlpha(0.0f);
            carousel = this.overlayBuilder.createMarqueeLabel(userAgent, new View[] {wifi, speaker});
            sponsorIcon = this.overlayBuilder.createSponsorIconView();
        }

        View replayButton = this.overlayBuilder.createEndCardView();
        this.controller.bindTouchForward(replayButton);
        View arriveButton = this.overlayBuilder.createEndCardOverlay();
        this.controller.bindTouchForward(arriveButton);
        View engageButton = this.overlayBuilder.createViewMoreButton();
        this.controller.bindTouchForward(engageButton);

        // GONE hides the three end views and takes them out of the layout until something makes
        // them visible again.
        ViewUtils.setVisibility(View.GONE, replayButton, arriveButton, engageButton);

        // Nine slots; this format builds no countdown, background or ad icon views.
        return new View[] {
                videoPlayer,
                speaker,
                wifi,
                carousel,
                coverHolder,
                replayButton,
                arriveButton,
                engageButton,
                sponsorIcon
        };
    }

    @Override
    public void setController(AdController controller) {
        super.setController(controller);
        if(controller instanceof VideoAdController) {
            this.videoController = (VideoAdController) controller;
        }
    }


    @Override
    public int getWidth() {
        return this.overlayBuilder.getVideoWidth();
    }

    @Override
    public int getHeight() {
        return this.overlayBuilder.getVideoHeight();
    }

    @Override
    public boolean isAutoPlay() {
        return false;
    }

    @Override
    public void resumeAd() {
        // Because canDismiss is always false here, the base step resumes a started ad and pauses
        // an unstarted one. The video itself is then resumed if the video controller reports it
        // paused.
        super.resumeAd();
        if(this.videoController == null) {
            return;
        }

        if(this.videoController.isPaused()) {
            this.videoController.resumeVideo();
        }
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    /** The end card replaces the video once it completes. */
    @Override
    public void restoreState() {
        if(this.videoController != null) {
            this.videoController.showEndCardViews();
        }
    }
}
