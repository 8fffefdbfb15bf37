package com.elderix.sdk.ui.view.base;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.core.error.ErrorType;
import com.elderix.sdk.model.AdData;
import com.elderix.sdk.model.AdProfile;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.base.contract.VideoContract.VideoAdViewProvider;
import com.elderix.sdk.ui.view.base.contract.VpaidContract.VideoAdEvents;
import com.elderix.sdk.ui.view.base.contract.VpaidContract.VideoEventCallbacks;
import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

/**
 * Adds VPAID delegation when the provider implements VideoAdEvents. Without it, each override
 * falls back to AdVideoView.
 */
public class VideoCardView extends AdVideoView implements VideoEventCallbacks {
    private VideoAdEvents videoController;

    public VideoCardView(Context context, AdData ad, AdProfile param, AdViewFactory.ViewCallback callback, VideoAdViewProvider provider) {
        super(context, ad, param, callback, provider);
    }

    @Override
    public void destroy() {
        if (this.videoController != null) {
            // The controller is released before super.destroy tears the view down.
            this.videoController.release();
        }

        super.destroy();
    }

    @Override
    protected String getVideoUrl(AdData ad, AdProfile param) {
        // vpaidUrl is used only when a controller exists and the URL is non-null.
        return this.videoController != null && this.vpaidUrl != null ? this.vpaidUrl : super.getVideoUrl(ad, param);
    }

    @Override
    protected String getVideoUrl(VideoAsset asset) {
        return this.videoController != null ? this.videoController.getVideoUrl() : super.getVideoUrl(asset);
    }

    @Override
    protected boolean onPlaybackError(ErrorType error, JSONObject extra) {
        if (this.videoController != null) {
            // The controller is told first, but the return value always comes from super.
            this.videoController.onPlaybackError(extra);
        }

        return super.onPlaybackError(error, extra);
    }

    @Override
    protected void setViewCallback(VideoAdViewProvider viewCallback) {
        super.setViewCallback(viewCallback);
        if (viewCallback instanceof VideoAdEvents) {
            this.videoController = (VideoAdEvents) viewCallback;
            // The touch toggle on the content view is bound only for VPAID providers.
            this.bindTouchToggle(this.contextId);
        }
    }

    @Override
    protected void releaseCover(Context context) {
        if (this.videoController != null) {
            // The controller owns the cover; super.releaseCover is skipped when one exists.
            this.videoController.releaseCover();
        } else {
            super.releaseCover(context);
        }
    }

    @Override
    public Runnable createEventRunnable(JSONObject event) {
        return new Runnable() {
            @Override
            public void run() {
                // Any exception is logged and swallowed, so it never reaches the thread running
                // the runnable.
                try {
                    VideoCardView.this.showCover();
                    if (VideoCardView.this.viewCallback != null) {
                        VideoCardView.this.viewCallback.onEvent(event.toString());
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

            }
        };
    }

    @Override
    public View getControlsView() {
        return this.videoController != null ? this.videoController.createControlsView() : super.getControlsView();
    }

    @Override
    public void onClicked() {
        // In these hooks super runs first, then the controller.
        super.onClicked();
        if (this.videoController != null) {
            this.videoController.onClicked();
        }

    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        if (this.videoController != null) {
            this.videoController.onPrepare();
        }

    }

    @Override
    protected void trackImpressionInline(String action) {
        super.trackImpressionInline(action);
        if (this.videoController != null) {
            this.videoController.onImpression();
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
