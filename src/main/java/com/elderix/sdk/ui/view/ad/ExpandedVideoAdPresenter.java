/*
 * Builds the views of a video ad played through a VpaidPlayer and relays its tracking and events.
 * setController keeps the controller as VideoEventCallbacks when it implements that interface;
 * without it, buildViews returns null and handleEvent and dispatchEvent do nothing. buildViews
 * makes the player's preparation resume the controller and registers a listener that forwards
 * start and quartile progress to the player as tracking events. It then loads and plays the video
 * from getVideoUrl. The track methods and resetVideo reach the player through the builder and skip
 * it when it is null.
 */
package com.elderix.sdk.ui.view.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elderix.sdk.player.vpaid.VpaidPlayer;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.base.contract.common.AdController;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdEvents;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdViewBuilder;
import com.elderix.sdk.ui.view.base.contract.video.VideoEventCallbacks;

import java.util.List;

import org.json.JSONObject;

public class ExpandedVideoAdPresenter extends BaseAdPresenter implements VideoAdEvents {
    /**
     * The same object as the inherited viewBuilder, held under the video builder type for the
     * player, overlay, surface, web view and video URL.
     */
    private final VideoAdViewBuilder videoBuilder;
    private VideoEventCallbacks eventListener;

    /**
     * Bound to the main looper, so runnables posted by handleEvent run later on the main thread,
     * not inside the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ExpandedVideoAdPresenter(VideoAdViewBuilder viewBuilder) {
        super(viewBuilder);
        this.videoBuilder = viewBuilder;
    }

    @Override
    public View[] buildViews() {
        if(this.controller == null || this.eventListener == null) {
            return null;
        }

        View coverHolder = null;
        if(this.viewBuilder.hasCoverImage()) {
            coverHolder = this.viewBuilder.createCoverView();
        }

        View speaker = this.viewBuilder.createSpeakerView();
        this.controller.bindTouchToggle(speaker);

        View playerView = this.videoBuilder.createVideoView();
        // Here the player view, and the overlay below, are bound with bindTouchForward, where the
        // base presenter uses bindTouchToggle for the video view.
        this.controller.bindTouchForward(playerView);

        VpaidPlayer player = this.videoBuilder.getVpaidPlayer();
        // The controller field is read when onPrepared fires, so the callback uses whatever
        // controller is set at that moment.
        player.setListener(new VpaidPlayer.VideoPlayerListener() {
            @Override
            public void onPrepared() {
                controller.resume();
            }
        });

        View overlay = this.videoBuilder.getOverlayView();
        this.controller.bindTouchForward(overlay);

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
        if(!StringUtils.isEmpty(userAgent)) {
            wifi = this.viewBuilder.createWifiTagView();
            speaker.setAlpha(0.0f);
            carousel = this.viewBuilder.createMarqueeLabel(userAgent, new View[] {wifi, speaker});
            sponsorIcon = this.viewBuilder.createSponsorIconView();
        }

        View countdown = this.viewBuilder.createCountdownView();

        // Only start and the three quartiles reach the player; the complete, skip, mute, unmute,
        // error and tracking callbacks do nothing here.
        this.eventListener.addEventListener(new VideoEvents.VideoEventListener() {
            @Override
            public void onStart() {
                player.trackEvent("AdVideoStart");
            }

            @Override
            public void onFirstQuartile() {
                player.trackEvent("AdVideoFirstQuartile");
            }

            @Override
            public void onMidpoint() {
                player.trackEvent("AdVideoMidpoint");
            }

            @Override
            public void onThirdQuartile() {
                player.trackEvent("AdVideoThirdQuartile");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSkip() {
            }

            @Override
            public void onMute() {

            }

            @Override
            public void onUnmute() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onTracking(List<String> tracking) {

            }
        });

        // A failure to load or play is logged rather than thrown, and buildViews still returns the
        // views.
        try {
            player.load(this.getVideoUrl());
            player.play();
        } catch (Exception e) {
            Logger.error(e);
        }

        // Eleven slots, the base layout without the engage button, with nulls for views not built.
        return new View[] {
                playerView,
                speaker,
                wifi,
                carousel,
                countdown,
                coverHolder,
                backgroundHolder,
                replayButton,
                arriveButton,
                sponsorIcon,
                adIcon
        };
    }

    @Override
    public void setController(AdController controller) {
        super.setController(controller);
        // A controller that is not VideoEventCallbacks leaves any earlier listener in place
        // instead of clearing it.
        if(controller instanceof VideoEventCallbacks) {
            this.eventListener = (VideoEventCallbacks) controller;
        }
    }

    @Override
    public String getVideoUrl() {
        return this.videoBuilder.getVideoUrl();
    }

    @Override
    public View getEndCard() {
        return this.videoBuilder.getWebView();
    }

    @Override
    public void resetVideo() {
        try {
            // Failures, including any thrown while getting the player, are logged instead of
            // propagated.
            VpaidPlayer player = this.videoBuilder.getVpaidPlayer();
            if(player != null) {
                player.release();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public void handleEvent(JSONObject event) {
        if(this.eventListener == null) {
            return;
        }

        // The controller builds the runnable from the event now; only running it is deferred to
        // the main thread.
        this.handler.post(this.eventListener.createEventRunnable(event));
    }

    @Override
    public void trackClickThru() {
        VpaidPlayer player = this.videoBuilder.getVpaidPlayer();
        if(player != null) {
            player.trackEvent("AdClickThru");
        }
    }

    @Override
    public void trackImpression() {
        VpaidPlayer player = this.videoBuilder.getVpaidPlayer();
        if(player != null) {
            player.trackEvent("AdImpression");
        }
    }

    @Override
    public void trackInteraction() {
        VpaidPlayer player = this.videoBuilder.getVpaidPlayer();
        if(player != null) {
            player.trackEvent("AdInteraction");
        }
    }

    @Override
    public void trackInteractionEnd() {
        VpaidPlayer player = this.videoBuilder.getVpaidPlayer();
        if(player != null) {
            player.trackEvent("AdInteraction");
        }
    }

    @Override
    public void dispatchEvent() {
        if(this.eventListener == null) {
            return;
        }

        // Each call creates a new surface view through the builder and gives it to the controller.
        this.eventListener.setVideoView(this.videoBuilder.createSurfaceView());
    }
}
