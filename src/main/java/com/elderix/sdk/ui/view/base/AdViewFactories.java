/*
 * Maps an ad model's creative type to a concrete view for the splash-style types. create forwards
 * to createView, which switches on the creative type. Each video case pairs a view with a
 * presenter wrapping a matching view builder, while the image, web and custom cases build their
 * views from the four arguments alone.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.ad.layout.AdViewBuilder;
import com.elderix.sdk.ui.view.ad.layout.EndCardViewBuilder;
import com.elderix.sdk.ui.view.ad.layout.VpaidEndCardViewBuilder;
import com.elderix.sdk.ui.view.ad.layout.VpaidViewBuilder;
import com.elderix.sdk.ui.view.ad.BaseAdPresenter;
import com.elderix.sdk.ui.view.ad.ExpandedVideoAdPresenter;
import com.elderix.sdk.ui.view.ad.ImageAdPresenter;
import com.elderix.sdk.ui.view.ad.OverlayAdPresenter;
import com.elderix.sdk.ui.view.ad.VideoAdPresenter;
import com.elderix.sdk.ui.view.base.views.ImageLandscapeAdView;
import com.elderix.sdk.ui.view.base.views.ImagePortraitAdView;
import com.elderix.sdk.ui.view.base.views.WebAdView;

public class AdViewFactories {
    public static class DefaultAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
            // createView returns AdViewController, which must be an AdViewControl for this
            // return to compile.
            return createView(context, adFormat, adModel, callback);
        }

        public AdViewController createView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
            // A null creative type makes this switch throw NullPointerException. The view class
            // alone does not fix the behaviour: the two AdVideoView cases and the two EndCardView
            // cases each get a different presenter and builder.
            switch (adModel.getCreativeType()) {
                case SPLASH2_VIDEO_GENERAL:
                    return new AdVideoView(context, adFormat, adModel, callback, new BaseAdPresenter(new AdViewBuilder(context, adModel)));
                case SPLASH2_VIDEO_VAST:
                    return new AdVideoView(context, adFormat, adModel, callback, new ImageAdPresenter(new AdViewBuilder(context, adModel)));
                case SPLASH2_VIDEO_ENDCARD:
                    return new EndCardView(context, adFormat, adModel, callback, new OverlayAdPresenter(new EndCardViewBuilder(context, adModel)));
                case SPLASH2_VIDEO_VPAID_ENDCARD:
                    // Only this presenter also receives the context and model directly, besides
                    // its builder.
                    return new EndCardView(context, adFormat, adModel, callback, new VideoAdPresenter(context, adModel, new VpaidEndCardViewBuilder(context, adModel)));
                case SPLASH2_VIDEO_VPAID:
                    return new VideoCardView(context, adFormat, adModel, callback, new ExpandedVideoAdPresenter(new VpaidViewBuilder(context, adModel)));
                case SPLASH2_IMAGE_GENERAL_L:
                    return new ImageLandscapeAdView(context, adFormat, adModel, callback);
                case SPLASH2_IMAGE_GENERAL_P:
                    return new ImagePortraitAdView(context, adFormat, adModel, callback);
                case SPLASH2_WEBVIEW:
                    return new WebAdView(context, adFormat, adModel, callback);
                case SPLASH2_CUSTOM:
                    // Custom creatives get a plain BaseAdView whose skip offset and skip duration
                    // are both 0.
                    return new BaseAdView(context, adFormat, adModel, callback) {
                        @Override
                        public int getSkipOffset() {
                            return 0;
                        }

                        @Override
                        public int getSkipDuration() {
                            return 0;
                        }
                    };
                default:
                    // Unlisted creative types yield null, which create passes on unchanged, so
                    // callers of either method must handle a null view.
                    return null;
            }
        }
    }
}
