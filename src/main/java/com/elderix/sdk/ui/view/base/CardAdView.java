/*
 * Lays out a card-shaped ad inside a root layout and keeps its size in step with the requested ad
 * size. updateWidth and setAdSize both rebuild the card through layoutCard, which applies the size
 * and creates a fresh container, plus an InnerAdView when an end card exists. resize later adjusts
 * those same views in place instead of rebuilding them. The expanded flag decides whether border,
 * padding and shadows apply, and getContainerHeight turns cardHeight into the outer height used
 * for layout and getSkipDuration. Subclasses hook in through onContainerCreated, onWidthChanged
 * and getDefaultHeight.
 */
package com.elderix.sdk.ui.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAsset;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.device.LayoutConfig;
import com.elderix.sdk.ui.view.InnerAdView;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.util.ViewUtils;
import com.intowow.sdk.CEAdSize;

import java.util.ArrayList;

public class CardAdView
        extends BaseAdView {
    protected static final int DEFAULT_TEXT_COLOR = Color.parseColor("#999999");

    final String borderColorHex = "#E7E7E7";
    protected RelativeLayout container = null;
    protected View shadowTop = null;
    protected View shadowBottom = null;
    protected View shadowLeft = null;
    protected View shadowRight = null;
    protected ImageView imageView = null;
    protected ArrayList<View> childViews = null;
    protected RelativeLayout contentLayout = null;
    protected ImageView iconView = null;
    protected TextView titleView = null;
    protected LinearLayout bottomLayout = null;
    protected TextView bodyView = null;
    protected TextView actionView = null;
    protected boolean flag = false;
    protected int borderSize = 0;
    /**
     * Field initializers run in declaration order, so borderColorHex is already set when this
     * reads it.
     */
    protected int borderColor = Color.parseColor(this.borderColorHex);
    protected int borderColorUnused = 0;
    protected int extraWidth = 0;
    protected int extraHeight = 0;
    /**
     * Starts true, but both callers of layoutCard here pass false. After the first layout it is
     * false, and border, padding and shadows are then skipped.
     */
    protected boolean expanded = true;
    protected boolean smallScreen = false;
    protected InnerAdView innerAdView = null;
    protected boolean fullSize = false;

    public CardAdView(
            Context context,
            AdFormat adFormat,
            AdModel adModel,
            AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);
        // Only the width is seeded here; cardHeight is not set in this class.
        this.cardWidth = this.config.get(LayoutConfig.Size.CARD_BD_W);
    }

    @SuppressLint("NewApi")
    @Override
    public void updateWidth(int width) {
        super.updateWidth(width);
        // Integer.MIN_VALUE stands for no width given and selects the configured card width. Any
        // other value, including 0, is used as is.
        int cardWidth = width == Integer.MIN_VALUE ? this.config.get(LayoutConfig.Size.CARD_BD_W) : width;

        CEAdSize adSize = new CEAdSize(this.context, cardWidth, -2);
        // Each call builds a new ViewableView and container rather than resizing the old ones.
        this.layoutCard(new ViewableView(this.context), adSize, false);
    }

    @Override
    public void setAdSize(CEAdSize size) {
        super.setAdSize(size);
        this.layoutCard(new ViewableView(this.context), size, false);
    }

    private void layoutCard(ViewableView containerView, CEAdSize size, boolean expanded) {
        this.expanded = expanded;
        this.borderSize = this.expanded ? this.config.get(LayoutConfig.Size.CARD_BORDER_SZ) : 0;
        // applyAdSize must come before fullSize is computed, since that computation reads
        // this.adSize.
        this.applyAdSize(size);
        this.fullSize = this.adSize.isFullWidth() && this.adSize.isFullHeight();
        if (this.adIcon != null) {
            this.adIcon.setFullSize(this.fullSize);
        }
        if (this.adSponsorIcon != null) {
            this.adSponsorIcon.setFullSize(this.fullSize);
        }
        this.onLayoutReady(containerView);
        this.rootLayout.setEnabled(false);
        this.rootLayout.setOnTouchListener(this.createTouchListener());
        this.container = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams rl = null;
        int height = 0;
        int width = 0;
        if (this.expanded) {
            rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getContainerHeight());
            this.container.setLayoutParams(rl);
            this.applyPadding();
            this.container.setBackgroundColor(this.borderColor);
        } else {
            // With either dimension automatic, the card falls back to cardWidth and
            // getContainerHeight. Here that height equals cardHeight, because borderSize and
            // padding are 0 when not expanded; for example, cardHeight 250 gives a container 250
            // high. Otherwise the explicit ad size is used.
            if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
                width = this.cardWidth;
                height = this.getContainerHeight();
            } else {
                width = this.adSize.getWidth();
                height = this.adSize.getHeight();
            }

            rl = new RelativeLayout.LayoutParams(width, height);
            this.container.setLayoutParams(rl);
            this.container.setBackgroundColor(Color.BLACK);

            // The root wraps its width but takes the container's height, so both share the same
            // vertical size.
            rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            this.rootLayout.setLayoutParams(rl);
        }
        this.rootLayout.addView(this.container);
        this.onContainerCreated(this.container);
        if (this.endCard != null) {
            this.innerAdView = new InnerAdView(this.context);
            rl = new RelativeLayout.LayoutParams(this.cardWidth, this.getContainerHeight());
            this.innerAdView.setLayoutParams(rl);
            this.innerAdView.setBackgroundDrawable(null);
            this.innerAdView.setContent(this.endCard);
            // Inserting at childCount - 1 places the end card just before the current last child,
            // so that child draws over it.
            this.rootLayout.addView(this.innerAdView, this.rootLayout.getChildCount() - 1);
        }
    }

    @Override
    public View getView() {
        return this.rootLayout != null ? this.rootLayout : this.container;
    }

    protected int getContainerHeight() {
        int height = this.cardHeight;
        // Example: cardHeight 200, CARD_T_BTM_PD 10 and borderSize 2 give 200 + 20 + 4 = 224 when
        // expanded. When not expanded, both additions are 0 and the result is cardHeight.
        int vertpadding = this.expanded ? 2 * this.config.get(LayoutConfig.Size.CARD_T_BTM_PD) : 0;
        height += vertpadding + 2 * this.borderSize;

        return height;
    }

    protected void applyPadding() {
        int tp = this.expanded ? this.config.get(LayoutConfig.Size.CARD_T_BTM_PD) : 0;
        int lp = this.expanded ? this.config.get(LayoutConfig.Size.CARD_L_R_PD) : 0;
        // Expanded cards pad the container. Otherwise the root gets 0 on every side, which also
        // clears padding left from an earlier expanded layout. If the card is expanded but the
        // container is null, the root receives the full padding.
        if (this.expanded && this.container != null) {
            this.container.setPadding(lp, tp, lp, tp);
        } else if (this.rootLayout != null) {
            this.rootLayout.setPadding(lp, tp, lp, tp);
        }
    }

    protected void addShadows(ViewGroup root) {
        if (!this.expanded) {
            return;
        }
        // The shadows frame the content view (contextId) from its top down to the bottom view when
        // one exists, else down to the content's own bottom.
        int actionId = root.findViewById(BaseAdView.R_ID_BOTTOM) != null ?
                BaseAdView.R_ID_BOTTOM : this.contextId;

        // shadow left
        RelativeLayout.LayoutParams rl =
                new RelativeLayout.LayoutParams(this.borderSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.LEFT_OF, this.contextId);
        rl.addRule(RelativeLayout.ALIGN_TOP, this.contextId);
        rl.addRule(RelativeLayout.ALIGN_BOTTOM, actionId);
        this.shadowLeft = new View(this.context);
        this.shadowLeft.setId(R_ID_LEFT);
        this.shadowLeft.setLayoutParams(rl);
        this.shadowLeft.setBackgroundDrawable(this.appInfo.getDrawable("shadow_left.9.png"));

        // shadow top
        rl =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.borderSize);
        // Each shadow anchors to one created before it: top to left, right to top, and bottom to
        // top and right. RelativeLayout resolves these IDs only among siblings, so all four must
        // be added to the same root as the content view.
        rl.addRule(RelativeLayout.ABOVE, BaseAdView.R_ID_LEFT);
        rl.addRule(RelativeLayout.ALIGN_LEFT, BaseAdView.R_ID_LEFT);
        rl.addRule(RelativeLayout.ALIGN_RIGHT, this.contextId);
        this.shadowTop = new View(this.context);
        this.shadowTop.setId(R_ID_TOP);
        this.shadowTop.setLayoutParams(rl);
        this.shadowTop.setBackgroundDrawable(this.appInfo.getDrawable("shadow_top.9.png"));

        // shadow right
        rl =
                new RelativeLayout.LayoutParams(this.borderSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.RIGHT_OF, this.contextId);
        rl.addRule(RelativeLayout.ALIGN_TOP, BaseAdView.R_ID_TOP);
        rl.addRule(RelativeLayout.ALIGN_BOTTOM, actionId);
        this.shadowRight = new View(this.context);
        this.shadowRight.setId(R_ID_RIGHT);
        this.shadowRight.setLayoutParams(rl);
        this.shadowRight.setBackgroundDrawable(this.appInfo.getDrawable("shadow_right.9.png"));

        // shadow bottom
        rl =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, this.borderSize);
        rl.addRule(RelativeLayout.BELOW, actionId);
        rl.addRule(RelativeLayout.ALIGN_LEFT, BaseAdView.R_ID_TOP);
        rl.addRule(RelativeLayout.ALIGN_RIGHT, BaseAdView.R_ID_RIGHT);
        this.shadowBottom = new View(this.context);
        this.shadowBottom.setId(R_ID_BOTTOM_SHADOW);
        this.shadowBottom.setLayoutParams(rl);
        this.shadowBottom.setBackgroundDrawable(this.appInfo.getDrawable("shadow_bottom.9.png"));

        ViewUtils.addViews(
                root,
                this.shadowLeft,
                this.shadowTop,
                this.shadowRight,
                this.shadowBottom);
    }

    @Override
    public int getSkipOffset() {
        // Example: cardWidth 300 and borderSize 2 give 304; with borderSize 0 the result is
        // cardWidth.
        return this.cardWidth + 2 * this.borderSize;
    }

    @Override
    public int getSkipDuration() {
        this.getDefaultHeight();

        return this.getContainerHeight();
    }

    // Hook called once the card container has been added to the root layout.
    protected void onContainerCreated(RelativeLayout layout) {
    }

    protected void onWidthChanged(int width) {
    }

    protected int getDefaultHeight() {
        return 300;
    }

    protected int computeScaledHeight(AdAssetType type) {
        int width = 0;
        int height = 0;
        int scaledHeight = 0;

        AdAsset asset = this.adModel.getAsset(type);
        if (asset.getKind() == AdAsset.AssetKind.IMAGE) {
            ImageAsset imageAsset = (ImageAsset) asset;
            width = imageAsset.getWidth();
            height = imageAsset.getHeight();
        } else if (asset.getKind() == AdAsset.AssetKind.VIDEO) {
            VideoAsset videoAsset = (VideoAsset) asset;
            width = videoAsset.getWidth();
            height = videoAsset.getHeight();
        } else {
            // Assets that are neither image nor video contribute no height.
            return 0;
        }

        // Keeps the asset's aspect ratio at cardWidth: a 640x360 image on a 320-wide card gives
        // floor(360 * 0.5) = 180. An asset width of 0 makes the float division infinite, which
        // casts to Integer.MAX_VALUE, or to 0 when the height is also 0.
        scaledHeight = (int) Math.floor(height * ((float) this.cardWidth / width));

        return scaledHeight;
    }

    @Override
    public void resize(CEAdSize size) {
        super.resize(size);
        this.fullSize = this.adSize.isFullWidth() && this.adSize.isFullHeight();
        if (this.adIcon != null) {
            this.adIcon.setFullSize(this.fullSize);
        }
        if (this.adSponsorIcon != null) {
            this.adSponsorIcon.setFullSize(this.fullSize);
        }
        if (this.expanded) {
            // Unlike layoutCard, resize adjusts the existing container and end-card views, so
            // layoutCard must have run first or container is null. innerAdView exists only if
            // endCard was non-null when layoutCard ran.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.getContainerHeight());
            this.container.setLayoutParams(rl);
        } else {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
            if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight()) {
                // When not expanded and the size is automatic, this uses cardHeight directly,
                // which equals getContainerHeight because borderSize and padding are 0.
                rl.width = this.cardWidth;
                rl.height = this.cardHeight;
            } else {
                rl.width = this.adSize.getWidth();
                rl.height = this.adSize.getHeight();
            }
            this.container.setLayoutParams(rl);
        }
        if (this.endCard != null) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(this.cardWidth, this.getContainerHeight());
            this.innerAdView.setLayoutParams(rl);
        }
        // getWidth reports the last laid-out width, which is 0 before the root has been laid out.
        this.onWidthChanged(this.rootLayout.getWidth());
        this.needsLayout = false;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (this.adIcon != null) {
            this.adIcon.setFullSize(this.fullSize);
        }
        // Only adIcon follows smallScreen here; the sponsor icon and count view keep the
        // visibility updateLayoutForWidth gave them.
        if (this.smallScreen) {
            ViewUtils.setVisibility(View.GONE, this.adIcon);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, this.adIcon);
        }
    }

    // Hides the icons when the card is narrower than half of the screen width.
    protected void updateLayoutForWidth(int width) {
        // Float division avoids integer truncation. For example, a 500-wide card on a 1080-wide
        // screen gives 0.46 and hides the views, while 540 gives exactly 0.5 and keeps them
        // visible.
        this.smallScreen = (float) width / this.config.getScreenWidth() < 0.5F;
        if (this.smallScreen) {
            ViewUtils.setVisibility(View.GONE, this.adSponsorIcon, this.adIcon, this.countView);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, this.adSponsorIcon, this.adIcon, this.countView);
        }
    }
}
