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
    private final AdOverlayBuilder viewBuilder2;

    private VideoAdController videoController;

    public OverlayAdPresenter(AdOverlayBuilder viewBuilder) {
        super(viewBuilder);
        this.viewBuilder2 = viewBuilder;
    }

    @Override
    public View[] buildViews() {
        if(this.controller == null || this.videoController == null) {
            return null;
        }

        View coverHolder = null;
        if(this.viewBuilder.hasCoverImage()) {
            coverHolder = this.viewBuilder2.createCoverView();
        }

        View speaker = this.viewBuilder2.createSpeakerView();
        this.controller.bindTouchToggle(speaker);

        View videoPlayer = this.viewBuilder2.createVideoView();
        this.controller.bindTouchToggle(videoPlayer);

        View wifi = null;
        View carousel = null;
        View sponsorIcon = null;

        String userAgent = this.viewBuilder.getUserAgent();
        if(!StringUtils.isEmpty(userAgent)) {
            wifi = this.viewBuilder2.createWifiTagView();
            speaker.setAlpha(0.0f);
            carousel = this.viewBuilder2.createMarqueeLabel(userAgent, new View[] {wifi, speaker});
            sponsorIcon = this.viewBuilder2.createSponsorIconView();
        }

        View replayButton = this.viewBuilder2.createEndCardView();
        this.controller.bindTouchForward(replayButton);
        View arriveButton = this.viewBuilder2.createEndCardOverlay();
        this.controller.bindTouchForward(arriveButton);
        View engageButton = this.viewBuilder2.createViewMoreButton();
        this.controller.bindTouchForward(engageButton);

        ViewUtils.setVisibility(View.GONE, replayButton, arriveButton, engageButton);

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
        return this.viewBuilder2.getVideoWidth();
    }

    @Override
    public int getHeight() {
        return this.viewBuilder2.getVideoHeight();
    }

    @Override
    public boolean isAutoPlay() {
        return false;
    }

    @Override
    public void resumeAd() {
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
