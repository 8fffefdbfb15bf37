package com.cydelor.ad.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.NetworkChecker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads one interstitial for a slot from an ordered list of ad configs, where index 0 has the
 * highest priority. Loading is either a plain waterfall, or a parallel load of the leading sync
 * group followed by a waterfall.
 */
public class InterstitialAdLoader implements Ad {
    private AdCallback listener;
    private Context context;

    private int slotId;
    private AdItem.AdInfo[] adItems = null;
    private BaseInterstitialAd[] ads = null;
    private BaseInterstitialAd currentAd = null;
    private boolean released = false;
    private boolean loaded = false;

    /**
     * syncCount is the number of leading sync entries started in parallel. waitTime is the Handler
     * delay in milliseconds.
     */
    private int syncCount = 0;
    private int waitTime = 0;
    private boolean timerStarted = false;
    private boolean syncOver = false;

    protected Map<Integer, Map<String, String>> eventStats = new HashMap<Integer, Map<String, String>>();

    public InterstitialAdLoader(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public void load() {
        // Negative slot ids are ignored.
        if (0 > slotId) return;
        if (!NetworkChecker.isConnected(context)) {
            DebugLog.logDebug("network is not connected,stop request !");
            if (null != listener) listener.onError("Network not connected.");
            return;
        }

        // Config is resolved only on the first call; later calls reuse adItems and ads.
        if (null == adItems) {

            // When the slot is not allowed, the method returns before saveShowPeriod counts the
            // request.
            if (null != AdSdk.getInstance().getAdConfig() && !AdSdk.getInstance().getAdConfig().isShowAllowed(context, slotId)) {
                //it means have reached the max count of showing ,just stop load it.
                if (null != listener) listener.onError("Show limit reached.");
                return;
            }
            if (null != AdSdk.getInstance().getAdConfig()) {
                AdSdk.getInstance().getAdConfig().saveShowPeriod(context, slotId);
            }

            adItems = AdSdk.getInstance().getAdInfos(slotId);
            if (null != adItems && adItems.length >= 1) {
                //read the wait time from config
                waitTime = AdSdk.getInstance().getAdItem(slotId).waitTime;
            } else {
                // Falls back to the cached config when the live one has no entries.
                adItems = AdSdk.getInstance().getCacheAdInfos(slotId);
                if (null != AdSdk.getInstance().getCacheAdItem(slotId)) {
                    waitTime = AdSdk.getInstance().getCacheAdItem(slotId).waitTime;
                }
            }

            if (null == adItems || adItems.length < 1) {
                if (null != listener) listener.onError("Ad Config error.");
                return;
            }

            ads = new BaseInterstitialAd[adItems.length];

        }
        // Each load picks its own winner: the group is counted afresh and an earlier load's state
        // is dropped.
        syncCount = 0;
        loaded = false;
        timerStarted = false;
        syncOver = false;

        // Parallel mode needs a positive wait time and at least the first two entries marked sync.
        // Otherwise a plain waterfall starts at level 0.
        if (0 < waitTime && adItems.length > 1 && adItems[0].isSync() && adItems[1].isSync()) {
            //sync loading, wait the sync level ad loading in certain time
            //and find the one who loaded should show.

            //the level under syncCount should load at the same time ,try to find
            //the best ad to show by order.
            // Only the leading run of sync entries joins the group; the first non-sync entry ends
            // it. The group is counted before any load starts, so an early answer sees all of it.
            while (syncCount < adItems.length && adItems[syncCount].isSync()) {
                syncCount++;
            }
            for (int i = 0; i < syncCount; i++) {
                loadSync(i);
            }
            // Entries skipped without a load count as failed: with all skipped, go on here.
            loadNextLevelIfSyncDone();
        } else {
            loadLevel(0);
        }

    }


    /**
     * Starts one member of the sync group. A skipped entry returns without starting a load and
     * counts as failed.
     */
    private void loadSync(final int index) {

        if (index >= adItems.length) {
            if (null != listener) listener.onError("No fill.");
            return;
        }

        DebugLog.logDebug("%d InterstitialAds loadAd level %d ,sync load", slotId, index);
        if (null == adItems[index]) {
            return;
        }
        // An ad made by an earlier load counts as failed until its load starts below.
        if (null != ads[index]) ads[index].failed = true;
        if (AdSwitchManager.isSwitchClosed(adItems[index].channelId, adItems[index].adTypeId)) {
            DebugLog.logDebug("%d Interstitial index\uff1a %d, channelId :  %d switch is close", slotId, index, adItems[index].channelId);
            return;
        }
        if (AdLimiter.isOverLimit(context, slotId, adItems[index])) {
            DebugLog.logDebug("%d InterstitialAds level %d exceed the limit,load next level ", slotId, index);
            return;
        }
        if (null == ads[index]) {
            DebugLog.logDebug("%d InterstitialAdFactory.make: %s", slotId, adItems[index].toString());
            ads[index] = InterstitialAdFactory.make(context, adItems[index]);
        }

        if (null == ads[index]) {
            DebugLog.logDebug("%d InterstitialAdFactory.make index : %d error : %s", slotId, index, AdLoadError.MAKE_FAILED.toString());
            return;
        }

        ads[index].setListener(new AdCallback() {

            @Override
            public void onLoaded() {
                //load success
                recordEvent(index, EVENT_REQUEST, VALUE_FILLED);

                DebugLog.logDebug("%d Interstitial index : %d, sync load success", slotId, index);

                // Index 0 wins immediately. A lower entry wins immediately only if index 0 has
                // already failed; otherwise it waits for the timer so index 0 can still arrive.
                if (0 == index || null == ads[0] || ads[0].failed) {
                    selectLoaded(index);
                } else {
                    //wait for the configured time and check if one with higher priority is loaded
                    startWaitTimer();
                }


            }

            @Override
            public void onError(String e) {

                recordEvent(index, EVENT_REQUEST, VALUE_NO_FILL);
                DebugLog.logDebug("%d Interstitial loadAd %d, onError %s", slotId, index, e);
                if (released) return;
                ads[index].failed = true;

                // If index 0 fails after the timer has started, the best lower entry that is
                // already ready is shown now instead of waiting.
                if (0 == index && timerStarted) {
                    //if got responding from the 0 level, and the timer is started
                    checkSyncLoads();
                } else {
                    loadNextLevelIfSyncDone();
                }

            }

            @Override
            public void onShown() {
                recordEvent(index, EVENT_SHOW, VALUE_SHOW);
                if (released) return;
                DebugLog.logDebug("%d Interstitial shown index: %d", slotId, index);

                if (null != listener) {
                    listener.onShown();
                }
                AdLimiter.recordShow(context, slotId, adItems[index]);
            }

            @Override
            public void onClick() {
                recordEvent(index, EVENT_CLICK, VALUE_CLICK);
                if (released) return;
                DebugLog.logDebug("%d Interstitial click index: %d", slotId, index);
                if (null != listener) listener.onClick();

            }

            @Override
            public void onDismissed() {
                if (released) return;
                DebugLog.logDebug("%d Interstitial dismiss index: %d", slotId, index);
                if (null != listener) listener.onDismissed();

            }

            @Override
            public void onImpression() {
                if (released) return;
                DebugLog.logDebug("%d Interstitial impression index: %d", slotId, index);
                if (null != listener) listener.onImpression();

            }

        });

        ads[index].failed = false;
        ads[index].loadAd();
        recordEvent(index, EVENT_REQUEST, VALUE_NO_RESPONSE);

    }

    /**
     * Picks the lowest index in the sync group that is ready, so priority order decides the
     * winner.
     */
    private void checkSyncLoads() {
        if (loaded) {
            return;
        }
        DebugLog.logDebug("%d  interstitial check all sync load", slotId);
        for (int i = 0; i < syncCount; i++) {
            if (null != ads[i] && ads[i].isAdLoaded()) {
                //select the best match by priority order
                //so, once one found, break
                selectLoaded(i);
                break;
            }
        }
    }

    /**
     * Moves to the first entry after the group once every started member has failed. An entry that
     * was never created, or that this load did not start, counts as failed.
     */
    private void loadNextLevelIfSyncDone() {

        if (loaded || syncOver) return;

        for (int i = 0; i < syncCount; i++) {
            if (null != ads[i] && !ads[i].failed) {
                //the sync group not all load failed.
                return;
            }
        }

        DebugLog.logDebug("%d Interstitial ads sync load over, load next level ", slotId);
        syncOver = true;
        loadLevel(syncCount);

    }

    /**
     * Starts at most one timer per load. It runs on the main looper after waitTime ms.
     */
    private void startWaitTimer() {

        if (loaded || timerStarted) {
            return;
        }
        timerStarted = true;

        DebugLog.logDebug("%d Interstitial  start timer ,wait %d", slotId, waitTime);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.logDebug("timer is done");
                checkSyncLoads();
                // If nothing in the group is ready when the timer fires, the waterfall continues
                // after the group.
                if (!loaded && !syncOver) {
                    //try next
                    syncOver = true;
                    loadLevel(syncCount);
                }

            }
        }, waitTime);
    }

    /**
     * Only the first winner is taken; once loaded is set, later calls are ignored.
     */
    private void selectLoaded(int index) {
        if (loaded) return;
        currentAd = ads[index];
        onAdLoaded(index);
    }

    /**
     * Waterfall that tries one level at a time. It moves to level + 1 on a null entry, closed
     * switch, exceeded limit, failed creation or load error. Past the last level it reports "No
     * fill." Recursion depth is bounded by the list length.
     */
    private void loadLevel(final int level) {

        if (level >= adItems.length) {
            if (null != listener) listener.onError("No fill.");
            return;
        }

        DebugLog.logDebug("%d InterstitialAds loadAd level %d", slotId, level);
        if (null == adItems[level]) {
            loadLevel(level + 1);
            return;
        }

        if (AdSwitchManager.isSwitchClosed(adItems[level].channelId, adItems[level].adTypeId)) {
            DebugLog.logDebug("%d Interstitial index\uff1a %d, channelId :  %d switch is close", slotId, level, adItems[level].channelId);
            loadLevel(level + 1);
            return;
        }
        if (AdLimiter.isOverLimit(context, slotId, adItems[level])) {
            DebugLog.logDebug("%d InterstitialAds level %d exceed the limit,load next level ", slotId, level);
            loadLevel(level + 1);
            return;
        }
        if (null == ads[level]) {
            DebugLog.logDebug("%d InterstitialAdFactory.make: %s", slotId, adItems[level].toString());
            ads[level] = InterstitialAdFactory.make(context, adItems[level]);
        }

        if (null == ads[level]) {
            DebugLog.logDebug("%d InterstitialAdFactory.make index : %d error : %s", slotId, level, AdLoadError.MAKE_FAILED.toString());
            loadLevel(level + 1);
            return;
        }

        ads[level].setListener(new AdCallback() {

            @Override
            public void onLoaded() {
                //load success
                recordEvent(level, EVENT_REQUEST, VALUE_FILLED);
                if (released) return;
                onAdLoaded(level);
            }

            @Override
            public void onError(String e) {

                recordEvent(level, EVENT_REQUEST, VALUE_NO_FILL);
                // Once a sync entry has won, the waterfall stops.
                if (released || loaded) return;
                DebugLog.logDebug("%d Interstitial loadAd %d, onError %s", slotId, level, e);
                loadLevel(level + 1);

            }

            @Override
            public void onShown() {
                recordEvent(level, EVENT_SHOW, VALUE_SHOW);
                if (released) return;
                DebugLog.logDebug("adID : %d Interstitial shown index: %d", slotId, level);

                if (null != listener) {
                    listener.onShown();
                }

                AdLimiter.recordShow(context, slotId, adItems[level]);
            }

            @Override
            public void onClick() {
                recordEvent(level, EVENT_CLICK, VALUE_CLICK);
                if (released) return;
                DebugLog.logDebug("adID : %d Interstitial click index: %d", slotId, level);
                if (null != listener) listener.onClick();

            }

            @Override
            public void onDismissed() {
                if (released) return;
                DebugLog.logDebug("adID : %d Interstitial dismiss index: %d", slotId, level);
                if (null != listener) listener.onDismissed();

            }

            @Override
            public void onImpression() {
                if (released) return;
                DebugLog.logDebug("adID : %d Interstitial impression index: %d", slotId, level);
                if (null != listener) listener.onImpression();

            }

        });

        // currentAd is set before loading, so isReady and show consult this candidate while it
        // loads.
        currentAd = ads[level];
        ads[level].loadAd();
    }

    /**
     * The request value is overwritten, not counted, so recording "filled" again here does not
     * inflate stats. Only the first ad of a load to fill is taken.
     */
    private void onAdLoaded(int index) {
        recordEvent(index, EVENT_REQUEST, VALUE_FILLED);
        if (released || loaded) return;
        DebugLog.logDebug("adID : %d Interstitial index : %d ,loaded done !!! ", slotId, index);
        loaded = true;
        currentAd = ads[index];
        if (null != listener) listener.onLoaded();
    }

    /**
     * Calls show() on the current ad and returns its result; returns false when there is none.
     */
    public boolean show() {
        if (null == currentAd) {
            return false;
        }
        return currentAd.showAd();
    }

    public boolean isReady() {
        if (null == currentAd) {
            return false;
        }

        return currentAd.isAdLoaded();
    }

    private static final String EVENT_REQUEST = "request";
    private static final String EVENT_SHOW = "show";
    private static final String EVENT_CLICK = "click";

    private static final String VALUE_FILLED = "filled";
    private static final String VALUE_SHOW = "1";
    private static final String VALUE_CLICK = "1";
    private static final String VALUE_NO_RESPONSE = "no_response";
    private static final String VALUE_NO_FILL = "no_fill";

    /**
     * Keeps one stats map per level, created lazily with apiVersion, country and slotId. Show and
     * click values are running counts, so a second click stores "2".
     */
    private void recordEvent(int level, String eventType, String value) {
        if (null == eventStats.get(level)) {
            Map<String, String> stats = new HashMap<String, String>();
            stats.put("apiVersion", "v1_5");
            stats.put("country", Locale.getDefault().getCountry());
            stats.put("slotId", "" + slotId);
            eventStats.put(level, stats);
        }
        // click and show values are counters, other events keep the given value
        if (EVENT_CLICK.equals(eventType)) {
            int count = 1;
            if (eventStats.get(level).containsKey(EVENT_CLICK)) {
                count += Integer.parseInt(eventStats.get(level).get(EVENT_CLICK));
            }
            value = "" + count;
        } else if (EVENT_SHOW.equals(eventType)) {
            int count = 1;
            if (eventStats.get(level).containsKey(EVENT_SHOW)) {
                count += Integer.parseInt(eventStats.get(level).get(EVENT_SHOW));
            }
            value = "" + count;
        }
        eventStats.get(level).put(eventType, value);
    }

    /**
     * Logs each created ad's stats under its advertise key, then destroys every ad.
     */
    public void destroy() {
        DebugLog.logDebug("adID : %d Interstitial destroy ", this.slotId);

        if (null != ads) {
            for (int i = 0; i < ads.length; i++) {
                BaseInterstitialAd ad = ads[i];
                if (ad != null) {
                    if (null != eventStats.get(i) && null != context) {//tracking times of show and click.
                        AdSdk.logEvent(context, ad.placementId, eventStats.get(i));
                    }
                }


                InterstitialAdFactory.destroy(ad);
            }
        }
        // From here on, callbacks that still arrive are dropped.
        released = true;

    }

}
