/*
 * Sizes a full-screen image ad to the screen width and derives the height from the IMAGE1 asset's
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

/** Full-screen image splash, landscape: the full screen width, height from the image's aspect ratio. */
public class ImageLandscapeAdView extends AbstractImageCardView {
    public ImageLandscapeAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    @Override
    protected void initViews() {
        ImageAsset asset = (ImageAsset) adModel.getAsset(AdAssetType.IMAGE1);
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        imageWidth = dm.widthPixels;
        // The math is integer and the width is multiplied first, so a 1080 px wide screen with a
        // 1200x800 image gives 1080*800/1200 = 720. With no asset, or a width of zero or less, the
        // height falls back to the screen height, which also avoids a division by zero.
        imageHeight = asset == null || asset.getWidth() <= 0 ? dm.heightPixels : imageWidth * asset.getHeight() / asset.getWidth();
    }

    public static class ImageLandscapeAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new ImageLandscapeAdView(context, adFormat, adModel, callback);
        }
    }
}
