package com.duapps.ad;

import android.content.Context;
import android.view.View;

import adstubs.StandIn;

/**
 * Stand-in for the DU Ad Platform (Baidu) SDK's native ad (scrambled names as in this project's build
 * of the SDK): c() loads, filling after a short delay unless the placement id is not positive;
 * a(view) registers the view, whose click reports the click; b() unregisters, d() destroys, a() is
 * "loaded"; e() title, f() description, g() icon URL, h() image URL, i() call to action.
 */
public class f {
    private final int pid;
    private c listener;
    private View view;
    private boolean loaded;

    public f(Context context, int pid) {
        this.pid = pid;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void c() {
        StandIn.later(() -> {
            if (listener == null) return;
            loaded = pid > 0;
            if (loaded) listener.a(this);
            else listener.a(this, new a_2(1001, "no fill"));
        });
    }

    public boolean a() {
        return loaded;
    }

    public void a(View view) {
        b();
        this.view = view;
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this);
        });
    }

    public void b() {
        if (view != null) view.setOnClickListener(null);
        view = null;
    }

    public void d() {
        listener = null;
        loaded = false;
    }

    public String e() {
        return StandIn.title("Baidu", pid);
    }

    public String f() {
        return StandIn.body("Baidu", pid);
    }

    public String g() {
        return StandIn.IMAGE_URL;
    }

    public String h() {
        return StandIn.IMAGE_URL;
    }

    public String i() {
        return StandIn.CTA;
    }
}
