package com.inmobi.ads;

import android.content.Context;

import java.util.Map;

import adstubs.StandIn;

/** Stand-in for InMobi's InMobiInterstitial: show opens a plain full-screen view. */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        StandIn.later(() -> {
            // Unlike InMobi, which asks its servers, this stub fills any positive placement id and
            // fails every other.
            if (placementId <= 0) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("Invalid placement id"));
                return;
            }
            ready = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        StandIn.show(context, StandIn.title("InMobi", placementId), () -> listener.onAdDisplayed(this),
                () -> listener.onAdInteraction(this, null), () -> listener.onAdDismissed(this));
    }

    public interface InterstitialAdListener2 {
        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdDismissed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onUserLeftApplication(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);
    }
}
