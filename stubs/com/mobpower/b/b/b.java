package com.mobpower.b.b;

import android.content.Context;
import android.view.View;

import com.mobpower.a.a.a;
import com.mobpower.a.a.c;

import java.util.Collections;
import java.util.List;

import adstubs.StandIn;

/**
 * Stand-in for MobPower's native ad loader (scrambled names as in this project's build): a(count),
 * a(listener), a() loads, filling after a short delay unless the placement id is empty;
 * a(ad, view, clickViews) registers the views, whose click reports the click; b() unregisters,
 * c() releases.
 */
public class b {
    private final String placementId;
    private c listener;
    private List<View> views;

    public b(Context context, String placementId, int type) {
        this.placementId = placementId;
    }

    public void a(int count) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void a() {
        StandIn.later(() -> {
            if (listener == null) return;
            if (StandIn.noKey(placementId)) {
                listener.onLoadError(new com.mobpower.a.a.b(-1, "placement id is empty"));
            } else {
                listener.onAdfilled();
                listener.onAdLoaded(Collections.singletonList(new a(placementId)));
            }
        });
    }

    public void a(a ad, View view, List<View> clickViews) {
        b();
        views = clickViews;
        StandIn.clicks(views, () -> {
            if (listener == null) return;
            listener.onAdClickStart(ad);
            listener.onAdClicked(ad);
            listener.onAdClickEnd(ad);
        });
    }

    public void b() {
        if (views != null) for (View v : views) v.setOnClickListener(null);
        views = null;
    }

    public void c() {
        listener = null;
    }
}
