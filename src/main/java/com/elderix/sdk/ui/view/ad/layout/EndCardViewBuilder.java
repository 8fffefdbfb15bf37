/*
 * Extends the basic ad view builder with end-card views: a centered end-card image, a
 * half-transparent overlay and a call-to-action button. These share the video size and centering
 * of the parent builder. The overlay and the view-more button exist only when the ad has a
 * CALL_TO_ACTION asset and are null otherwise, so callers must check for null. Images are loaded
 * through the parent's loadImage and ViewUtils.setImage.
 */
package com.elderix.sdk.ui.view.ad.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.config.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAsset;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.CallToActionAsset;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.base.EndCardView;
import com.elderix.sdk.ui.view.ad.builder.basic.ViewBuilder;
import com.elderix.sdk.ui.view.base.contract.overlay.AdOverlayBuilder;
import com.elderix.sdk.util.ViewUtils;

public class EndCardViewBuilder extends AdViewBuilder implements ViewBuilder, AdOverlayBuilder {

    public EndCardViewBuilder(Context context, AdModel adUnit) {
		super(context, adUnit);
    }

    @Override
    public View createEndCardView() {
        AdImageView view = createCenteredCover();
        // Shows the ENDCARD1 image. loadImage leaves the view empty if the ad has no such asset.
        loadImage(AdAssetType.ENDCARD1, view);
        view.setId(EndCardView.BTN_CLOSE_ID);
        return view;
    }

    @Override
    public View createEndCardOverlay() {
        AdImageView overlay = null;

        AdAsset ctaAsset = adUnit.getAsset(AdAssetType.CALL_TO_ACTION);
        if (ctaAsset != null) {
            overlay = createCenteredCover();
            overlay.setBackgroundColor(Color.BLACK);
            // An alpha of 128 out of 255 makes the black background about half opaque over the end
            // card.
            overlay.getBackground().setAlpha(128);
            overlay.setId(EndCardView.BTN_REPLAY_ID);
        }

        return overlay;
    }

    @Override
    public View createViewMoreButton() {
        // The background image and the text share this one params object, so both get the
        // VIEW_MORE size and are centered on top of each other.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                sizeConfig.getValue(SizeConfig.SIZE.VIEW_MORE_W),
                sizeConfig.getValue(SizeConfig.SIZE.VIEW_MORE_H));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout viewMoreButton = null;
        AdAsset ctaAsset = adUnit.getAsset(AdAssetType.CALL_TO_ACTION);

        if (ctaAsset != null) {
            viewMoreButton = new RelativeLayout(context);

            AdImageView bgImage = new AdImageView(context,
                    sizeConfig.getValue(SizeConfig.SIZE.VIEW_MORE_W),
                    sizeConfig.getValue(SizeConfig.SIZE.VIEW_MORE_H));
            bgImage.setLayoutParams(layoutParams);
            ViewUtils.setImage(mainHandler, bgImage, resourceManager, "rewarded_video_cta_btn.png");

            TextView viewMoreText = new TextView(context);
            viewMoreText.setText(getCallToActionText(adUnit));
            viewMoreText.setLayoutParams(layoutParams);
            viewMoreText.setGravity(Gravity.CENTER);
            viewMoreText.setTypeface(null, Typeface.BOLD);
            viewMoreText.setTextColor(Color.parseColor("#ffffff"));
            viewMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeConfig.getValue(SizeConfig.SIZE.VIEW_MORE_TEXT_SIZE));

            RelativeLayout.LayoutParams viewMoreParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The wrapping container is centered in its parent and sized by its two children.
            viewMoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            viewMoreButton.setLayoutParams(viewMoreParams);
            viewMoreButton.addView(bgImage);
            viewMoreButton.addView(viewMoreText);
            viewMoreButton.setId(EndCardView.BTN_SKIP_ID);
        }

        return viewMoreButton;
    }

    private String getCallToActionText(AdModel adUnit) {
        // Falls back to an empty string when the model or the CALL_TO_ACTION asset is missing. The
        // asset must be a CallToActionAsset for the cast to succeed.
        String callToActionText = "";
        if (adUnit != null) {
            AdAsset asset = adUnit.getAsset(AdAssetType.CALL_TO_ACTION);
            if (asset != null) {
                callToActionText = ((CallToActionAsset) asset).getText();
            }
        }
        return callToActionText;
    }
}
