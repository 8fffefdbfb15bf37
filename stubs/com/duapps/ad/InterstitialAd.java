package com.duapps.ad;

import android.content.Context;

import adstubs.StandIn;

/**
 * Stand-in for the DU Ad Platform (Baidu) SDK's InterstitialAd: a(listener), a() loads, b() shows a
 * plain full-screen view, c() destroys.
 */
public class InterstitialAd {
    private final Context context;
    private final int pid;
    private h listener;
    private boolean loaded;

    public InterstitialAd(Context context, int pid, Type type) {
        this.context = context;
        this.pid = pid;
    }

    public void a(h listener) {
        this.listener = listener;
    }

    public void a() {
        StandIn.later(() -> {
            if (listener == null) return;
            // Fill depends only on pid being positive, and the Type is ignored; no ad server is
            // asked.
            loaded = pid > 0;
            if (loaded) listener.a();
            else listener.a(1001);
        });
    }

    public void b() {
        if (!loaded) return;
        StandIn.show(context, StandIn.title("Baidu", pid), () -> {
            if (listener != null) listener.c();
        }, () -> {
            if (listener != null) listener.d();
        }, () -> {
            if (listener != null) listener.b();
        });
    }

    public void c() {
        listener = null;
        loaded = false;
    }

    public enum Type {
        SCREEN
    }
}
