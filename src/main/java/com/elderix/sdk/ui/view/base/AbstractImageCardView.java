/*
 * Base for ad views that show one image card. The constructor prepares an empty slots list before
 * the subclass builds its views. attachView adds a centred image view sized by getCardWidth and
 * getCardHeight, loads IMAGE1 into it, and adds a bottom-pinned bar from the createAdView
 * override. start and stop drive refreshTask on the shared handler to notify every listener in
 * slots, and createButton builds a top-right button whose clicks go to onClicked.
 */
package com.elderix.sdk.ui.view.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.asset.AdAssetType;
import com.elderix.sdk.ui.view.AdViewLayout;
import com.elderix.sdk.ui.view.ViewableView;
import com.elderix.sdk.util.ViewUtils;

import java.util.ArrayList;

public abstract class AbstractImageCardView extends BaseAdView {
    protected int imageWidth, imageHeight;
    protected AdViewLayout imageAdView = null;
    protected ImageButton closeButton = null;

    public AbstractImageCardView(
            Context context, AdFormat adFormat, AdModel adModel, AdViewFactory.ViewCallback callback) {
        super(context, adFormat, adModel, callback);

        // slots is assigned before initViews runs, so a subclass's initViews sees a list, not
        // null. initViews is called from this constructor, so subclass field initializers have not
        // run yet when it executes.
        this.slots = new ArrayList<ViewStateListener>();

        this.initViews();
    }

    protected abstract void initViews();

    @Override
    public void attachView(ViewableView v) {
        super.attachView(v);

        this.setFormat(com.elderix.sdk.model.format.AdFormat.IMAGE);

        // Both sizes come from imageWidth and imageHeight, which stay 0 unless a subclass sets
        // them before this call.
        int width = this.getCardWidth();
        int height = this.getCardHeight();
        RelativeLayout.LayoutParams rl = null;

        rl = new RelativeLayout.LayoutParams(width, height);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.imageAdView = this.createAdView(width, height, rl);
        this.imageAdView.setOnTouchListener(this.createTouchListener());
        this.loadAsset(AdAssetType.IMAGE1, this.imageAdView);

        // The second view goes through the createAdView(boolean, int) override below, so it is
        // pinned to the bottom edge and carries the bottom ad icon.
        ViewUtils.addViews(
                v,
                this.imageAdView,
                this.createAdView(true, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // Ticks the child listeners every 100 ms while the view is running.
    protected Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Every tick passes 0 as the position. The task reposts itself only while handler is
            // non-null, and stop removes the pending post to end the chain.
            for (ViewStateListener listener : AbstractImageCardView.this.slots) {
                listener.onProgress(0);
            }

            if (AbstractImageCardView.this.handler != null) {
                AbstractImageCardView.this.handler
                        .postDelayed(AbstractImageCardView.this.refreshTask, 100L);
            }
        }
    };

    @Override
    public boolean start() {
        if (!super.start()) {
            return false;
        }

        if (this.handler != null && this.slots.size() > 0) {
            // Removing any pending run first keeps repeated start calls from queuing a second
            // chain of ticks. No ticks start while slots is empty.
            this.handler.removeCallbacks(this.refreshTask);
            this.handler.post(this.refreshTask);
        }

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            return false;
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(this.refreshTask);

            // Listeners hear onStopped only when a handler exists. With a null handler, stop still
            // returns true but no listener is told.
            for (ViewStateListener listener : this.slots) {
                listener.onStopped();
            }
        }

        return true;
    }

    @Override
    public int getSkipOffset() {
        return this.imageWidth;
    }

    @Override
    public int getSkipDuration() {
        return this.imageHeight;
    }

    @Override
    protected int getCardWidth() {
        return this.imageWidth;
    }

    @Override
    protected int getCardHeight() {
        return this.imageHeight;
    }

    @Override
    public View getOverlayView() {
        RelativeLayout overlay = new RelativeLayout(this.context);

        // Each call returns a new overlay. A View can have only one parent, so calling this again
        // while closeButton still sits in an earlier overlay makes addView throw
        // IllegalStateException.
        if (this.closeButton != null) {
            overlay.addView(this.closeButton);
        }

        return overlay;
    }

    protected ImageButton createButton(int width, int height, String res1, String res2) {
        RelativeLayout.LayoutParams rl = null;

        rl = new RelativeLayout.LayoutParams(width, height);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageButton button = new ImageButton(this.context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setLayoutParams(rl);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbstractImageCardView.this.onClicked();
            }
        });
        // res1 gives the resting background, and both drawables go to
        // ViewUtils.createTouchListener with res2 first.
        button.setBackgroundDrawable(this.appInfo.getDrawable(res1));
        button.setOnTouchListener(
                ViewUtils.createTouchListener(
                        this.appInfo.getDrawable(res2), this.appInfo.getDrawable(res1)));

        return button;
    }

    @Override
    protected AdViewLayout createAdView(boolean stretch, int height) {
        AdViewLayout layout = super.createAdView(stretch, height);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Passing 0 clears the ALIGN_PARENT_TOP rule set by the superclass, so the layout sits
        // only on the bottom edge. The cast requires the superclass to have set
        // RelativeLayout.LayoutParams.
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ViewUtils.bindAdIcon(
                this.handler, layout, this.appInfo, "bottom_ad_icon.png");

        return layout;
    }
}
