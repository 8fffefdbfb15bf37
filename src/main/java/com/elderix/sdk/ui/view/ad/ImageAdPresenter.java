/*
 * Builds the views of an image ad with the base presenter's layout minus the engage button, and
 * inherits all other behaviour. buildViews returns null until a controller is set; otherwise it
 * returns an eleven-slot array with nulls for views not built.
 */
package com.elderix.sdk.ui.view.ad;

import android.view.View;

import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.ui.view.ad.builder.basic.ViewBuilder;
import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;

public class ImageAdPresenter extends BaseAdPresenter implements AdViewProvider {

    public ImageAdPresenter(ViewBuilder viewBuilder) {
        super(viewBuilder);
    }

    @Override
    public View[] buildViews() {
        if(this.controller == null) {
            return null;
        }

        View coverHolder = null;
        if(this.viewBuilder.hasCoverImage()) {
            coverHolder = this.viewBuilder.createCoverView();
        }

        View speaker = this.viewBuilder.createSpeakerView();
        this.controller.bindTouchToggle(speaker);

        View videoPlayer = this.viewBuilder.createVideoView();
        // The video view is bound with bindTouchForward here, where the base presenter uses
        // bindTouchToggle.
        this.controller.bindTouchForward(videoPlayer);

        View adIcon = this.viewBuilder.createAdIconView();

        View backgroundHolder = null;
        View replayButton = null;
        View arriveButton = null;

        if(this.viewBuilder.isReplayEvent(this.controller.getState())) {
            backgroundHolder = this.viewBuilder.createBackgroundView();
            replayButton = this.viewBuilder.createReplayButton();
            arriveButton = this.viewBuilder.createArriveButton();
        }

        View wifi = null;
        View carousel = null;
        View sponsorIcon = null;

        String userAgent = this.viewBuilder.getUserAgent();
        // With a non-empty user agent, the speaker becomes transparent and is handed to the
        // marquee together with the wifi tag.
        if(!StringUtils.isEmpty(userAgent)) {
            wifi = this.viewBuilder.createWifiTagView();
            speaker.setAlpha(0.0f);
            carousel = this.viewBuilder.createMarqueeLabel(userAgent, new View[] {wifi, speaker});
            sponsorIcon = this.viewBuilder.createSponsorIconView();
        }

        // Same slot order as the base presenter without the engage button, so the countdown sits
        // in the fifth slot.
        return new View[] {
                videoPlayer,
                speaker,
                wifi,
                carousel,
                this.viewBuilder.createCountdownView(),
                coverHolder,
                backgroundHolder,
                replayButton,
                arriveButton,
                sponsorIcon,
                adIcon
        };
    }
}
