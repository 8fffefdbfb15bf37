/*
 * Sizes a full-screen image ad to the screen height and derives the width from the IMAGE1 asset's
 * aspect ratio, so the image keeps its proportions. The nested factory creates the view.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ui.view.base.AbstractImageCardView;

/** Full-screen image splash, portrait: the full screen height, width from the image's aspect ratio. */
public class ImagePortraitAdView extends AbstractImageCardView {
    public ImagePortraitAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    @Override
    protected void initViews() {
        ImageAsset asset = (ImageAsset) adModel.getAsset(AdAssetType.IMAGE1);
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        imageHeight = dm.heightPixels;
        // The math is integer and the height is multiplied first, so a 1920 px tall screen with an
        // 800x1200 image gives 1920*800/1200 = 1280. With no asset, or a height of zero or less,
        // the width falls back to the screen width, which also avoids a division by zero.
        imageWidth = asset == null || asset.getHeight() <= 0 ? dm.widthPixels : imageHeight * asset.getWidth() / asset.getHeight();
    }

    public static class ImagePortraitAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new ImagePortraitAdView(context, adFormat, adModel, callback);
        }
    }
}
