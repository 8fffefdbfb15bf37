/*
 * Extends the view builder with accessors for the player controller, the VPAID player, the overlay
 * and web views and the video URL, plus a factory for a surface view.
 */
package com.elderix.sdk.ui.view.base.contract.video;

import android.view.View;

import com.elderix.sdk.player.PlayerController;
import com.elderix.sdk.player.vpaid.VpaidPlayer;
import com.elderix.sdk.ui.view.ad.builder.basic.ViewBuilder;

/** A builder whose video view is a VPAID player in a web view. */
public interface VideoAdViewBuilder extends ViewBuilder {
    PlayerController getPlayerController();
    VpaidPlayer getVpaidPlayer();
    View getOverlayView();
    String getVideoUrl();
    View getWebView();
    View createSurfaceView();
}
