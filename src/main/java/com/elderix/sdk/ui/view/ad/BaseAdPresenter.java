/*
 * Supplies the views of an ad and drives its playback through an AdController, with a ViewBuilder
 * creating every view. setController has to run first: until then, buildViews returns null and
 * pause, resumeAd and restoreState do nothing. buildViews ties touch handling on the views it
 * makes to the controller. canDismiss, resumeAd and restoreState branch on the controller's
 * current AdState. Subclasses reuse the controller field and the builder, and override buildViews
 * and the state methods for other ad formats.
 */
package com.elderix.sdk.ui.view.ad;

import android.view.View;

import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.contract.common.AdController;
import com.elderix.sdk.ui.view.ad.builder.basic.ViewBuilder;
import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;

public class BaseAdPresenter implements AdViewProvider {
    /**
     * Creates every view; some subclasses also hold the same object under a narrower builder type.
     */
    final ViewBuilder viewBuilder;
    /**
     * Stays null until setController; the methods that check it return null or do nothing while it
     * is unset.
     */
    AdController controller = null;

    public BaseAdPresenter(ViewBuilder viewBuilder) {
        this.viewBuilder = viewBuilder;
    }

    @Override
    public View[] buildViews() {
        if(this.controller == null) {
            return null;
        }

        View coverHolder = null;
        // The cover is built only when the builder reports a cover image; otherwise its slot stays
        // null.
        if(this.viewBuilder.hasCoverImage()) {
            coverHolder = this.viewBuilder.createCoverView();
        }

        View speaker = this.viewBuilder.createSpeakerView();
        // The speaker and video views are bound with bindTouchToggle, while the engage button
        // below gets bindTouchForward.
        this.controller.bindTouchToggle(speaker);

        View videoPlayer = this.viewBuilder.createVideoView();
        this.controller.bindTouchToggle(videoPlayer);

        View adIcon = this.viewBuilder.createAdIconView();

        View backgroundHolder = null;
        View replayButton = null;
        View arriveButton = null;

        // Background, replay and arrive views are built only when the builder treats the
        // controller's current state as a replay event; otherwise their slots stay null.
        if(this.viewBuilder.isReplayEvent(this.controller.getState())) {
            backgroundHolder = this.viewBuilder.createBackgroundView();
            replayButton = this.viewBuilder.createReplayButton();
            arriveButton = this.viewBuilder.createArriveButton();
        }

        View wifi = null;
        View carousel = null;
        View sponsorIcon = null;

        String userAgent = this.viewBuilder.getUserAgent();
        // A non-empty user agent adds the wifi tag, the sponsor icon and a marquee that receives
        // the wifi tag and the speaker. The speaker becomes fully transparent but stays in the
        // array and keeps its touch binding.
        if(!StringUtils.isEmpty(userAgent)) {
            wifi = this.viewBuilder.createWifiTagView();
            speaker.setAlpha(0.0f);
            carousel = this.viewBuilder.createMarqueeLabel(userAgent, new View[] {wifi, speaker});
            sponsorIcon = this.viewBuilder.createSponsorIconView();
        }

        View engageButton = this.viewBuilder.createEngageButton();
        this.controller.bindTouchForward(engageButton);

        // Twelve slots in a fixed order, with null for views not built, so a view's position never
        // depends on which branches ran.
        return new View[] {
                videoPlayer,
                engageButton,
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

    @Override
    public View createPrimaryView() {
        return this.viewBuilder.createSkippableLayout(this.controller.getState(), this.controller.getDuration());
    }

    @Override
    public void setController(AdController controller) {
        this.controller = controller;
    }

    @Override
    public boolean canDismiss() {
        // Only full layouts can block dismissal; there, a null state or any event other than
        // DISMISS or REPLAY allows it.
        if(this.viewBuilder.isFullLayout()) {
            AdState state = this.controller.getState();
            return state == null ||
                    (state.eventType != AdModel.AdEventType.DISMISS && state.eventType != AdModel.AdEventType.REPLAY);
        } else {
            return true;
        }

    }

    @Override
    public int getWidth() {
        return this.viewBuilder.getVideoWidth();
    }

    @Override
    public int getHeight() {
        return this.viewBuilder.getVideoHeight();
    }

    @Override
    public void pause() {
        if(this.controller == null) {
            return;
        }

        this.controller.onPause();
        this.controller.stopPlayback();
    }

    @Override
    public void resumeAd() {
        if(this.controller == null) {
            return;
        }

        this.controller.prepareResume();
        // If isPlayStarted and canDismiss answer the same on both checks, exactly one branch runs.
        // For example, a started full-layout ad in REPLAY state cannot be dismissed and resumes,
        // while an unstarted ad pauses.
        if(!this.controller.isPlayStarted() || this.canDismiss()) {
            this.controller.pause();
        }
        if(this.controller.isPlayStarted() && !this.canDismiss()) {
            this.controller.resume();
        }
    }

    @Override
    public void restoreState() {
        if(this.controller == null || this.controller.getState() == null) {
            return;
        }

        AdState currentState = this.controller.getState();
        // DISMISS shows the end card after the delay held in the state's time. REPLAY resumes,
        // resets and restarts playback, in that order. Any other event changes nothing.
        if(currentState.eventType == AdModel.AdEventType.DISMISS) {
            long delay = currentState.time;
            this.controller.showEndCardDelayed(delay);
        } else if(currentState.eventType == AdModel.AdEventType.REPLAY) {
            this.controller.resume();
            this.controller.reset();
            this.controller.start();
        }
    }
}
