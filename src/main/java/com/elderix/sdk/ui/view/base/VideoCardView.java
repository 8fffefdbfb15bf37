/*
 * Adds an optional video controller to AdVideoView. When the view provider also implements
 * VideoAdEvents, it is kept as videoController and most overrides hand work to it. Some use it in
 * place of the inherited behaviour (video URL, cover release, end card), and others alongside it
 * (destroy, errors, clicks, prepare, impressions, stop). Without such a provider, those overrides
 * fall back to AdVideoView alone.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.core.playback.PlayerEvent;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdEvents;
import com.elderix.sdk.ui.view.base.contract.video.VideoEventCallbacks;
import com.elderix.sdk.ui.tracking.VideoEvents;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class VideoCardView extends AdVideoView implements VideoEventCallbacks {
    private VideoAdEvents videoController;

    public VideoCardView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback, AdViewProvider provider) {
        super(context, adFormat, adModel, callback, provider);
    }

    @Override
    public void destroy() {
        // The controller is reset before super.destroy tears down the view.
        if (this.videoController != null) {
            this.videoController.resetVideo();
        }

        super.destroy();
    }

    @Override
    protected String buildPlaybackKey(AdFormat adFormat, AdModel adModel) {
        // The VPAID URL becomes the key only when both a controller and vpaidUrl exist.
        return this.videoController != null && this.vpaidUrl != null ? this.vpaidUrl : super.buildPlaybackKey(adFormat, adModel);
    }

    @Override
    protected String buildVideoUrl(VideoAsset asset) {
        return this.videoController != null ? this.videoController.getVideoUrl() : super.buildVideoUrl(asset);
    }

    @Override
    protected boolean onPlaybackError(PlayerEvent error, JSONObject extra) {
        if (this.videoController != null) {
            // The controller sees the error details first, but the inherited handler's result is
            // what gets returned.
            this.videoController.handleEvent(extra);
        }

        return super.onPlaybackError(error, extra);
    }

    @Override
    protected void setViewCallback(AdViewProvider viewCallback) {
        super.setViewCallback(viewCallback);
        if (viewCallback instanceof VideoAdEvents) {
            this.videoController = (VideoAdEvents) viewCallback;
            // The touch toggle is bound to whatever videoContainer holds at this moment. A view
            // set later through setVideoView does not get it from here.
            this.bindTouchToggle(this.videoContainer);
        }
    }

    @Override
    protected void releaseCoverFrame() {
        if (this.videoController != null) {
            // Either the controller or the inherited code releases the cover, never both.
            this.videoController.releaseCover();
        } else {
            super.releaseCoverFrame();
        }
    }

    @Override
    public Runnable createEventRunnable(JSONObject event) {
        return new Runnable() {
            @Override
            public void run() {
                // Exceptions are logged rather than thrown, so a failure in showCover or the
                // listener does not reach whoever runs this Runnable. The event is captured when
                // the Runnable is created.
                try {
                    VideoCardView.this.showCover();
                    if (VideoCardView.this.listener != null) {
                        VideoCardView.this.listener.onEvent(event.toString());
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }

            }
        };
    }

    @Override
    public void addEventListener(VideoEvents.VideoEventListener listener) {
        // Listeners are forwarded only to an existing end card and are dropped when there is none.
        if (this.endCard != null) {
            this.endCard.addEventListener(listener);
        }
    }

    @Override
    public void setVideoView(View view) {
        this.videoContainer = view;
    }

    @Override
    public View createEndCardView() {
        return this.videoController != null ? this.videoController.getEndCard() : super.createEndCardView();
    }

    @Override
    public void onClicked() {
        // Inherited click handling runs first, then the controller tracks the click-through.
        super.onClicked();
        if (this.videoController != null) {
            this.videoController.trackClickThru();
        }

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (this.videoController != null) {
            this.videoController.dispatchEvent();
        }

    }

    @Override
    protected void trackImpressionInline(String action) {
        super.trackImpressionInline(action);
        if (this.videoController != null) {
            this.videoController.trackImpression();
        }

    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        if (this.videoController != null) {
            this.videoController.onPlaybackStopped();
        }

    }
}
