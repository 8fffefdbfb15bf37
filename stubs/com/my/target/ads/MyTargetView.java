package com.my.target.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import adstubs.StandIn;

/**
 * Stand-in for myTarget's MyTargetView: a plain banner that fills after a short delay unless the slot
 * id is not positive; a click reports the click.
 */
public class MyTargetView extends TextView {
    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackground(StandIn.image());
        setOnClickListener(v -> {
            if (listener != null) listener.onClick(this);
        });
    }

    public void init(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.later(() -> {
            if (listener == null) return;
            // Here any positive slot id fills without a request; myTarget loads the banner from
            // its server.
            if (slotId <= 0) {
                listener.onNoAd("No ad", this);
            } else {
                setText(StandIn.title("myTarget", slotId));
                listener.onLoad(this);
            }
        });
    }

    public void start() {
    }

    public void destroy() {
        listener = null;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }
}
