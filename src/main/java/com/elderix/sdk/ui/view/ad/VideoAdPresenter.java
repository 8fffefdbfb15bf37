/*
 * Builds the views of a video ad played in a VpaidPlayer inside an overlay layout, and relays its
 * tracking and events. It joins the expanded presenter's player hookup, quartile tracking, event
 * posting and track methods with the overlay presenter's hidden end views and its resume,
 * dismissal and restore rules. setController keeps the controller as VideoEventCallbacks and as
 * VideoAdController when it implements them, and buildViews returns null until the controller and
 * both of these are set. The player view, overlay, player, video URL, end card and size come from
 * videoBuilder; every other view comes from the overlay builder.
 */
package com.elderix.sdk.ui.view.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elderix.sdk.player.vpaid.VpaidPlayer;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.ViewUtils;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.ui.view.ad.layout.VpaidViewBuilder;
import com.elderix.sdk.ui.view.base.contract.common.AdController;
import com.elderix.sdk.ui.view.base.contract.overlay.AdOverlayBuilder;
import com.elderix.sdk.ui.view.base.contract.overlay.VideoAdCallbacks;
import com.elderix.sdk.ui.view.base.contract.overlay.VideoAdController;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdEvents;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdViewBuilder;
import com.elderix.sdk.ui.view.base.contract.video.VideoEventCallbacks;

import java.util.List;

import org.json.JSONObject;

public class VideoAdPresenter extends BaseAdPresenter implements VideoAdCallbacks, VideoAdEvents {
    /**
     * Either the constructor's builder itself or a separate VpaidViewBuilder, so video views may
     * come from a different object than the overlay views.
     */
    private final VideoAdViewBuilder videoBuilder;
    /**
     * The same object as the inherited viewBuilder, held under the overlay builder type.
     */
    private final AdOverlayBuilder overlayBuilder;
    private VideoAdController videoController;
    private VideoEventCallbacks eventListener;

    /**
     * Bound to the main looper, so runnables posted by handleEvent run later on the main thread,
     * not inside the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public VideoAdPresenter(Context context, AdModel adModel, AdOverlayBuilder viewBuilder) {
        super(viewBuilder);
        this.overlayBuilder = viewBuilder;

        // Use the given builder for video views when it supports them, otherwise a separate one
        if(viewBuilder instanceof VideoAdViewBuilder) {
            this.videoBuilder = (VideoAdViewBuilder) viewBuilder;
        } else {
            this.videoBuilder = new VpaidViewBuilder(context, adModel);
        }
    }

    @Override
    public View[] buildViews() {
        if(this.controller == null || this.eventListener == null || this.videoController == null) {
            return null;
        }

        View coverHolder = null;
        if(this.viewBuilder.hasCoverImage()) {
            coverHolder = this.overlayBuilder.createCoverView();
        }

        View speaker = this.overlayBuilder.createSpeakerView();
        this.controller.bindTouchToggle(speaker);

        View playerView = this.videoBuilder.createVideoView();
        // The player view and the overlay below use bindTouchToggle here, where the expanded
        // presenter uses bindTouchForward.
        this.controller.bindTouchToggle(playerView);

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
        this.controller.bindTouchToggle(overlay);

        View wifi = null;
        View carousel = null;
        View sponsorIcon = null;

        String userAgent = this.viewBuilder.getUserAgent();
        if(!StringUtils.isEmpty(userAgent)) {
            wifi = this.overlayBuilder.createWifiTagView();
            speaker.setAlpha(0.0f);
            // The marquee receives an empty view array here rather than the wifi tag and speaker,
            // yet the speaker is still made transparent.
            carousel = this.overlayBuilder.createMarqueeLabel(userAgent, new View[] {});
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

        // Nine slots, with nulls for the cover, wifi tag, marquee and sponsor icon when they are
        // not built.
        return new View[] {
                playerView,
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
        // The two checks are independent. A controller implementing only one interface still makes
        // buildViews return null, and a mismatch leaves any earlier value in place.
        if(controller instanceof VideoEventCallbacks) {
            this.eventListener = (VideoEventCallbacks) controller;
        }

        if(controller instanceof VideoAdController) {
            this.videoController = (VideoAdController) controller;
        }
    }


    @Override
    public int getWidth() {
        return this.videoBuilder.getVideoWidth();
    }

    @Override
    public int getHeight() {
        return this.videoBuilder.getVideoHeight();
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

        if (this.videoController.isPaused()) {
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
        // Failures, including any thrown while getting the player, are logged instead of
        // propagated.
        try {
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
        if(this.eventListener != null) {
            // The controller builds the runnable from the event now; only running it is deferred
            // to the main thread.
            this.handler.post(this.eventListener.createEventRunnable(event));
        }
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

        // Each call creates a new surface view through videoBuilder and gives it to the
        // controller.
        this.eventListener.setVideoView(this.videoBuilder.createSurfaceView());
    }
}
