package com.mobi.sdk;

import android.content.Context;
import android.view.View;

import java.util.Collections;
import java.util.List;

import adstubs.StandIn;

/**
 * Stand-in for AltaMob's ADNatived: fills after a short delay unless the placement is empty;
 * registering views reports the impression (once per ad), a click on them reports the click.
 */
public class ADNatived {
    private final String placementId;
    private NativedADListener listener;

    public ADNatived(Context context, String placementId, int count) {
        this.placementId = placementId;
    }

    public void loadAd(NativedADListener listener) {
        this.listener = listener;
        StandIn.later(() -> {
            if (this.listener == null) return;
            if (StandIn.noKey(placementId)) {
                this.listener.onError(new ADError(-1, "placement id is empty"), placementId);
            } else {
                this.listener.onLoaded(Collections.singletonList(new AD(placementId)), placementId);
            }
        });
    }

    public void registerViewForInteraction(AD ad, View view) {
        registerViewForInteraction(ad, Collections.singletonList(view));
    }

    public void registerViewForInteraction(AD ad, List<View> views) {
        StandIn.clicks(views, () -> {
            if (listener != null) listener.onClick(ad, placementId);
        });
        if (ad.shown) return;
        ad.shown = true;
        StandIn.later(() -> {
            if (listener != null) listener.onShowed(ad, placementId);
        });
    }

    public void destroy() {
        listener = null;
    }
}
