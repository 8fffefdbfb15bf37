package com.mopub.nativeads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adstubs.StandIn;

/**
 * Stand-in for MoPub's MoPubNative: fills after a short delay unless the ad unit id is empty, in turn
 * with a MoPub static ad, an AdMob content ad and an AdMob app-install ad (the latter two when the
 * AdMob renderer is registered).
 */
public class MoPubNative {
    private static int turn;
    private final String adUnitId;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        StandIn.later(() -> {
            if (listener == null) return;
            if (StandIn.noKey(adUnitId)) {
                listener.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
                return;
            }
            MoPubAdRenderer google = null, mopub = null;
            for (MoPubAdRenderer r : renderers) {
                if (r instanceof GooglePlayServicesAdRenderer) google = r;
                else mopub = r;
            }
            // The ad's network comes from a static counter shared by all loaders (with the AdMob
            // renderer: 0 MoPub static, 1 AdMob content, 2 AdMob app-install), while MoPub picks
            // the network from the server's answer.
            int t = google == null ? 0 : turn++ % 3;
            listener.onNativeLoad(t == 0 ? new NativeAd(new StaticNativeAd(adUnitId), mopub)
                    : new NativeAd(new GooglePlayServicesNative.GooglePlayServicesNativeAd(adUnitId, t == 1), google));
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
