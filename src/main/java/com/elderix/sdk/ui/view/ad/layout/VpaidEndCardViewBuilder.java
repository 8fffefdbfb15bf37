/*
 * Combines end-card views with VPAID playback. The end-card and layout methods come from
 * EndCardViewBuilder. Every video and player method is forwarded to an inner VpaidViewBuilder
 * created for the same context and ad model. Both objects run the AdViewBuilder constructor, so
 * each computes its own video size from the same model.
 */
package com.elderix.sdk.ui.view.ad.layout;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.player.PlayerController;
import com.elderix.sdk.player.vpaid.VpaidPlayer;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdViewBuilder;

public class VpaidEndCardViewBuilder extends EndCardViewBuilder implements VideoAdViewBuilder {

    private final VideoAdViewBuilder vpaidBuilder;

    public VpaidEndCardViewBuilder(Context context, AdModel adUnit) {
        super(context, adUnit);
        // The inner builder holds the player state, so the player, web view and overlay returned
        // here exist only after createVideoView has been called.
        this.vpaidBuilder = new VpaidViewBuilder(context, adUnit);
    }

    @Override
    public PlayerController getPlayerController() {
        return this.vpaidBuilder.getPlayerController();
    }

    @Override
    public VpaidPlayer getVpaidPlayer() {
        return this.vpaidBuilder.getVpaidPlayer();
    }

    @Override
    public View getOverlayView() {
        return this.vpaidBuilder.getOverlayView();
    }

    @Override
    public String getVideoUrl() {
        return this.vpaidBuilder.getVideoUrl();
    }

    @Override
    public View getWebView() {
        return this.vpaidBuilder.getWebView();
    }

    @Override
    public View createVideoView() {
        // Forwarding this call makes the inner builder create and store the web view, VPAID player
        // and overlay that the getters above return.
        return this.vpaidBuilder.createVideoView();
    }
}
