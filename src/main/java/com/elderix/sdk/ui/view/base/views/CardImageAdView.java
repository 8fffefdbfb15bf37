/*
 * Lays out a card as one image in two steps. When the view is attached, the card height is taken
 * from the IMAGE1 asset scaled to the card width, or a default height, and the ad size becomes the
 * card width with an automatic height. When the container is created, an ImageView of that width
 * and height is added, the asset is loaded into it and shadows are added. The image's layout
 * params read cardHeight, so attachView has to have set it before the container is built.
 */
package com.elderix.sdk.ui.view.base.views;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.view.base.AdViewControl;
import com.elderix.sdk.ui.view.base.AdViewFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.ui.view.base.CardAdView;
import com.intowow.sdk.CEAdSize;

/** A card showing the ad's image at the card width. */
public class CardImageAdView extends CardAdView {
    public CardImageAdView(Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
    }

    @Override
    public void attachView(ViewableView v) {
        super.attachView(v);
        // Without an IMAGE1 asset the card takes the default height rather than scaling an image
        // it does not have.
        this.cardHeight = this.adModel.hasAsset(AdAssetType.IMAGE1) ? this.computeScaledHeight(AdAssetType.IMAGE1) : this.getDefaultHeight();
        this.setAdSize(new CEAdSize(this.context, this.cardWidth, CEAdSize.AUTO));
    }

    @Override
    protected void onContainerCreated(RelativeLayout layout) {
        this.imageView = new ImageView(this.context);
        this.imageView.setId(this.contextId);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.imageView.setLayoutParams(new RelativeLayout.LayoutParams(this.cardWidth, this.cardHeight));
        layout.addView(this.imageView);
        this.loadAsset(AdAssetType.IMAGE1, this.imageView);
        this.addShadows(layout);
    }

    public static class CardImageAdViewFactory implements AdViewFactory {
        @Override
        public AdViewControl create(Context context, AdFormat adFormat, AdModel adModel, ViewCallback callback) {
            return new CardImageAdView(context, adFormat, adModel, callback);
        }
    }
}
