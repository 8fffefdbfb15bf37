/*
 * Extends the video card with close, replay and skip buttons found by fixed IDs. showEndCardViews
 * reveals those buttons and hides the skip button, wifi tag and media. After that, start refuses
 * to run again, so resumeVideo does nothing. When the view provider also implements
 * VideoAdCallbacks, its auto-play setting decides whether playback starts silently.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.contract.overlay.VideoAdCallbacks;
import com.elderix.sdk.ui.view.base.contract.overlay.VideoAdController;
import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;
import com.elderix.sdk.util.ViewUtils;

public class EndCardView extends VideoCardView implements VideoAdController {
    /**
     * IDs are generated once when the class loads and shared by every instance. bindViews finds
     * the buttons by these IDs, so the inflated layout must use the same ones.
     */
    public static final int BTN_CLOSE_ID = ViewUtils.generateViewId();
    public static final int BTN_REPLAY_ID = ViewUtils.generateViewId();
    public static final int BTN_SKIP_ID = ViewUtils.generateViewId();
    private VideoAdCallbacks endCardListener;
    private View closeView = null;
    private View replayView = null;
    private View skipView = null;
    private boolean endCardShown = false;

    public EndCardView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback, AdViewProvider provider) {
        super(context, adFormat, adModel, callback, provider);
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        this.closeView = v.findViewById(BTN_CLOSE_ID);
        this.replayView = v.findViewById(BTN_REPLAY_ID);
        this.skipView = v.findViewById(BTN_SKIP_ID);
    }

    @Override
    public boolean start() {
        // Short-circuits, so super.start is never called once the end card is shown.
        return !this.endCardShown && super.start();
    }

    @Override
    public void showEndCardViews() {
        ViewUtils.setVisibility(View.VISIBLE, this.closeView, this.replayView, this.skipView);
        // Hides the skip button, wifi tag and media so that only the end-card buttons remain.
        ViewUtils.setVisibility(View.GONE, this.skipButton, this.wifiTagView, this.videoContainer);
        this.endCardShown = true;
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public void resumeVideo() {
        this.start();
    }

    @Override
    protected boolean isSilentStart() {
        return this.endCardListener != null ? !this.endCardListener.isAutoPlay() : super.isSilentStart();
    }

    @Override
    protected void setViewCallback(AdViewProvider viewCallback) {
        super.setViewCallback(viewCallback);
        // Calls super first so VideoCardView can capture its own controller. A provider that is
        // not VideoAdCallbacks leaves any earlier listener in place.
        if (viewCallback instanceof VideoAdCallbacks) {
            this.endCardListener = (VideoAdCallbacks) viewCallback;
        }
    }
}
