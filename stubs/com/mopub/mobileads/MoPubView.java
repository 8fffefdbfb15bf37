package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import adstubs.StandIn;

/**
 * Stand-in for MoPub's MoPubView: a plain banner that fills after a short delay unless the ad unit id
 * is empty; shown on screen it reports itself expanded (collapsed when taken off), a click reports
 * the click.
 */
public class MoPubView extends TextView {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean expanded;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackground(StandIn.image());
        setOnClickListener(v -> {
            if (listener != null) listener.onBannerClicked(this);
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.later(() -> {
            if (listener == null) return;
            if (StandIn.noKey(adUnitId)) {
                listener.onBannerFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                setText(StandIn.title("MoPub", adUnitId));
                listener.onBannerLoaded(this);
                expand();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expand();
    }

    /**
     * This stub calls onBannerExpanded as soon as a filled banner is on screen; MoPub sends it
     * only when the banner takes over the screen, such as opening a full-screen view after a
     * click.
     */
    private void expand() {
        if (expanded || listener == null || !isAttachedToWindow() || getText().length() == 0) return;
        expanded = true;
        listener.onBannerExpanded(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!expanded) return;
        expanded = false;
        if (listener != null) listener.onBannerCollapsed(this);
    }

    public void destroy() {
        listener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
