/*
 * Hosts one banner at a time in a FrameLayout and relays the chosen banner's events as if they
 * came from this view. loadAd picks the slot's channel list and starts loadLevel at index 0; each
 * level either builds a channel banner or moves on, and a banner's error also moves to the next
 * index. The banner field holds the only live banner; callbacks compare against it, so those from
 * a replaced or destroyed banner are dropped. A missing config is reported before loadAd returns,
 * so set the listener first.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.DensityUtils;

/**
 * The banner view the app places for a slot. loadAd walks the slot's channels in order (the
 * server config, else the asset config) and shows the first banner that fills: MyTarget (7),
 * MoPub (5) or MobPower (15); other channels, empty keys and closed switches are skipped.
 * Reports NO_CONFIG without channels and NO_FILL past the last one.
 */
public class AdView extends FrameLayout implements Ad {
    private final int slotId;
    private AdSize adSize;
    private AdListener listener;
    private AdItem.AdInfo[] adInfos;
    private BannerAdBase banner;

    public AdView(Context context, int slotId, AdSize adSize) {
        super(context);
        this.slotId = slotId;
        this.adSize = adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Ends any banner still running from an earlier loadAd, so its late callbacks fail the
        // current check and are ignored.
        destroyBanner();
        adInfos = AdSdk.getInstance().getAdInfos(slotId);
        // The server list wins; the cached list is tried only when it is null or empty.
        if (adInfos == null || adInfos.length < 1) {
            adInfos = AdSdk.getInstance().getCacheAdInfos(slotId);
        }
        if (adInfos == null || adInfos.length < 1) {
            if (listener != null) listener.onError(AdLoadError.NO_CONFIG);
            return;
        }
        loadLevel(0);
    }

    /**
     * Walks the list by recursion, one level per skipped or failed entry; with entries [empty key,
     * channel 9, channel 5] it skips to index 2 and loads a channel-5 banner, and if that errors,
     * index 3 equals the length and NO_FILL is reported.
     */
    private void loadLevel(final int level) {
        if (level >= adInfos.length) {
            if (listener != null) listener.onError(AdLoadError.NO_FILL);
            return;
        }
        AdItem.AdInfo info = adInfos[level];
        banner = info == null || TextUtils.isEmpty(info.advertiseKey)
                || AdSwitchManager.isSwitchClosed(info.channelId, info.adTypeId) ? null : make(info);
        if (banner == null) {
            loadLevel(level + 1);
            return;
        }
        // Captured so the callbacks below can tell whether this banner is still current after
        // loadAd or destroy reassigned the field.
        final BannerAdBase current = banner;
        banner.setListener(new AdListener() {
            @Override
            public void onLoaded(Ad ad) {
                if (current != banner) return;
                // Replaces any earlier child; the view is sized from adSize in pixels and
                // centered, and onLoaded is still reported when getView returns null.
                removeAllViews();
                View v = current.getView();
                if (v != null) addView(v, new LayoutParams(DensityUtils.dpToPx(getContext(), adSize.widthDp),
                        DensityUtils.dpToPx(getContext(), adSize.heightDp), Gravity.CENTER));
                if (listener != null) listener.onLoaded(AdView.this);
            }

            @Override
            public void onError(AdLoadError error) {
                if (current != banner) return;
                DebugLog.logDebug("%d banner level %d error %s", slotId, level, error);
                // Destroyed before the next level starts, so only one channel banner is alive at a
                // time.
                current.destroy();
                loadLevel(level + 1);
            }

            @Override
            public void onClicked(Ad ad) {
                if (listener != null) listener.onClicked(AdView.this);
            }

            @Override
            public void onShown(Ad ad) {
                if (listener != null) listener.onShown(AdView.this);
            }
        });
        banner.load();
    }

    private BannerAdBase make(AdItem.AdInfo info) {
        switch (info.channelId) {
            case 7:
                return new MyTargetBannerAd(getContext(), info.advertiseKey);
            case 5:
                return new MoPubBannerAd(getContext(), info.advertiseKey);
            case 15:
                return new MobPowerBannerAd(getContext(), info.advertiseKey);
            default:
                return null;
        }
    }

    /**
     * Clears the field before destroying, so any callback the old banner fires during destroy
     * already fails the current check.
     */
    private void destroyBanner() {
        if (banner != null) {
            BannerAdBase old = banner;
            banner = null;
            old.destroy();
        }
    }

    public void destroy() {
        destroyBanner();
        removeAllViews();
    }
}
