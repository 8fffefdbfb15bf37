package com.mobpower.componentad.banner.api;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import adstubs.StandIn;

/**
 * Stand-in for MobPower's BannerAdView: a() loads a plain banner after a short delay unless the
 * placement id is empty; shown on screen it reports the impression, a click the click; b() destroys.
 */
public class BannerAdView extends TextView {
    private final String placementId;
    private a listener;
    private boolean shown;

    public BannerAdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
        setGravity(Gravity.CENTER);
        setBackground(StandIn.image());
        setOnClickListener(v -> {
            if (listener != null) listener.c();
        });
    }

    public void setAdListener(a listener) {
        this.listener = listener;
    }

    public void a() {
        StandIn.later(() -> {
            if (listener == null) return;
            if (StandIn.noKey(placementId)) {
                listener.a(-1);
                return;
            }
            setText(StandIn.title("MobPower", placementId));
            listener.a();
            show();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        show();
    }

    private void show() {
        if (shown || listener == null || !isAttachedToWindow() || getText().length() == 0) return;
        shown = true;
        listener.b();
    }

    public void b() {
        listener = null;
    }
}
