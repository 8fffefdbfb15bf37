/*
 * Builds the video area for a VPAID ad. The constructor reads the script file path in the cache,
 * the video URL and duration, and the ad parameters from the model's assets. createVideoView then
 * creates a web view and a VPAID player set up with those values. It attaches the player to a
 * lazily created controller and returns a centered container holding the web view under a plain
 * overlay view. The player, web view and overlay getters return null until createVideoView has
 * run.
 */
package com.elderix.sdk.ui.view.ad.layout;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.AdParamAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.asset.VpaidAsset;
import com.elderix.sdk.player.PlayerController;
import com.elderix.sdk.player.vpaid.VpaidPlayer;
import com.elderix.sdk.ui.player.PlayerOptions;
import com.elderix.sdk.ui.view.CEWebView;
import com.elderix.sdk.ui.view.ad.ViewIds;
import com.elderix.sdk.ui.view.base.contract.video.VideoAdViewBuilder;
import com.elderix.sdk.util.CacheDirectory;

public class VpaidViewBuilder extends AdViewBuilder implements VideoAdViewBuilder {

    private String vpaidUrl;
    private String videoUrl;
    private int videoDuration;
    private String adParameters;

    private CEWebView webView;
    private PlayerController playerController;
    private VpaidPlayer vpaidPlayer;

    private View overlayView;

    public VpaidViewBuilder(Context context, AdModel adUnit) {
        super(context, adUnit);

        // Without a VPAID asset every field stays null or 0. The video fields and ad parameters
        // are read only when a VIDEO asset is also present.
        VpaidAsset vpaidAsset = (VpaidAsset) adUnit.getAsset(AdAssetType.VPAID);
        if (vpaidAsset != null) {
            this.vpaidUrl = CacheDirectory.getInstance(context).getPath() + vpaidAsset.getScriptFileName();
            VideoAsset videoAsset = (VideoAsset) adUnit.getAsset(AdAssetType.VIDEO);
            if (videoAsset != null) {
                this.videoDuration = videoAsset.getDuration();
                this.videoUrl = videoAsset.getUrl();

                AdParamAsset aap = (AdParamAsset) adUnit.getAsset(AdAssetType.AD_PARAM);
                if (aap != null) {
                    this.adParameters = aap.getValue();
                }
            }
        }
    }

    @Override
    public PlayerController getPlayerController() {
        // Created on first use and reused, so createVideoView and outside callers share one
        // controller.
        if (playerController == null) {
            playerController = new PlayerController(context);
        }
        return playerController;
    }

    @Override
    public VpaidPlayer getVpaidPlayer() {
        return vpaidPlayer;
    }

    @Override
    public View getOverlayView() {
        return overlayView;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public View createVideoView() {
        PlayerOptions playerOptions = new PlayerOptions();
        // The web view gets the literal id 200, distinct from the container's VIDEO_FRAME_ID.
        webView = new CEWebView(context, false, false);
        webView.setId(200);
        vpaidPlayer = new VpaidPlayer(mainHandler);
        vpaidPlayer.setup(context, vpaidUrl, adParameters, webView, playerOptions, adUnit.getExtras());
        // The stored duration is divided by 1000 as a float, so 15000 becomes 15.0.
        vpaidPlayer.updateDuration(videoDuration / 1000f);
        vpaidPlayer.setLayout(context, createCenteredParams());
        // The player is attached only after setup and layout are done.
        getPlayerController().attachPlayer(vpaidPlayer);

        RelativeLayout containerLayout = new RelativeLayout(context);
        containerLayout.setLayoutParams(createCenteredParams());
        // Inserted at index 0 so the overlay added next is drawn above the web view.
        containerLayout.addView(webView, 0);

        overlayView = new View(context);
        overlayView.setLayoutParams(createCenteredParams());
        containerLayout.addView(overlayView);

        // The container, not the web view, carries VIDEO_FRAME_ID, so the parent builder's
        // alignment rules target the whole video area.
        containerLayout.setId(ViewIds.VIDEO_FRAME_ID);
        return containerLayout;
    }
}
