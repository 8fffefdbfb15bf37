/*
 * Creates native ads per channel and caches them by their AdInfo for a time that the AdInfo sets.
 * make returns the cached ad on a hit, or builds one for the channel id and stores it with an
 * expiry. release marks a cached ad as shown, or destroys one that is no longer cached. A
 * background thread started when the class loads checks the cache once a second and removes
 * expired entries, destroying only those already released. The cache is only touched in static
 * synchronized methods or in private helpers called from them, so the thread and callers share the
 * map under the class lock.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Build;

import com.cydelor.ad.server.AdItem.AdInfo;
import com.cydelor.ad.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeAdFactory {

    /**
     * One cached ad with its key, its absolute expiry in epoch milliseconds, and whether release
     * has been called for it.
     */
    private static class CacheEntry {
        BaseNativeAd ad;
        AdInfo info;
        long expireTime;
        boolean shown;
    }
    
    static {
        // The thread loops with no stop condition; an interrupt is only logged and the next pass
        // still runs.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    evictExpired();
                }
            }
        }).start();
    }
    
    private static synchronized void evictExpired() {
        for (AdInfo info : findExpired()) {
            CacheEntry entry = adCache.get(info);
            // Entries never released are removed without destroy; released ones are destroyed as
            // they leave the cache.
            if (entry.shown) {
                entry.ad.destroy();
            }
            adCache.remove(info);
        }
    }
    
    private static ArrayList<AdInfo> findExpired() {
        // Keys are collected first and removed afterwards, because removing from the HashMap while
        // iterating its entry set would throw ConcurrentModificationException.
        ArrayList<AdInfo> expired = new ArrayList<>();
        for (Map.Entry<AdInfo, CacheEntry> e : adCache.entrySet()) {
            if (e.getValue().expireTime < System.currentTimeMillis()) {
                expired.add(e.getKey());
            }
        }
        return expired;
    }

    /**
     * Made ads by their ad info, removed once their cache time has passed.
     */
    private static HashMap<AdInfo, CacheEntry> adCache
        = new HashMap<AdInfo, CacheEntry>();

    /**
     * A factory method to return an instance of {@linkplain BaseNativeAd} according
     * to the {@linkplain AdInfo}.
     * 
     * @param context the context
     * @param adInfo ad information (channel and place info.)
     * @return the cached or new ad, or {@code null} if the channel is off or not supported
     */
    public static synchronized BaseNativeAd make(Context context, AdInfo adInfo) {
    	// A hit returns the same instance whatever context is passed.
    	if (adCache.containsKey(adInfo)) {
    		DebugLog.logDebug("NativeAdFactory.make: cache hit");
    		return adCache.get(adInfo).ad;
    	}
        BaseNativeAd ad = null;
        switch (adInfo.channelId) {
            // Channel 0 returns null and caches nothing, as does an unknown channel in the default
            // branch.
            case 0:
                DebugLog.logDebug("native ad :%s is off ", adInfo.advertiseKey);
                return null;
            case 1:
                ad = new FacebookNativeAd(context, adInfo.advertiseKey);
                break;
            case 3:
                ad = new GoogleNativeAd(context, adInfo.advertiseKey);
                break;
            case 5:
				// Native ads support API level 16 or above
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN) {
					return null;
				}
                ad = new MopubNativeAd(context, adInfo.advertiseKey);
                break;
            case 11:
                ad = new BaiduNativeAd(context, adInfo.advertiseKey);
                break;
            case 2:
                ad = new MobiNativeAd(context, adInfo.advertiseKey);
                break;
            case 7:
                ad = new TargetNativeAd(context, adInfo.advertiseKey);
                break;
            case 12:
                ad = new IntowowNativeAd(context, adInfo.advertiseKey);
                break;
            case 8:
                ad = new InMobiNativeAd(context, adInfo.advertiseKey);
                break;
            case 13:
				// Channels 13 and 14 receive the whole AdInfo rather than just the advertise key.
				ad = new InfoNativeAdA(context, adInfo);
				break;
            case 14:
            	ad = new InfoNativeAdB(context, adInfo);
            	break;
            case 15:
				ad = new MobPowerNativeAd(context, adInfo.advertiseKey);
                break;
            default:
                DebugLog.logFormattedError("Unknown native ad channelId: %d", adInfo.channelId);
                DebugLog.assertTrue(false);
                return null;
        }
    	
    	CacheEntry entry = new CacheEntry();
    	entry.ad = ad;
    	entry.info = adInfo;
    	// The expiry is now plus cache seconds: with cache 30 at time T ms, expireTime is T+30000,
    	// and the first eviction pass after that, roughly a second later at most, removes the
    	// entry.
    	long expire = System.currentTimeMillis();
    	expire += adInfo.cache * 1000;
    	entry.expireTime = expire;
    	entry.shown = false;
    	adCache.put(adInfo, entry);
    	return ad;
    }
    
    public static synchronized void release(BaseNativeAd ad) {
    	if (ad == null) {
    		return;
    	}
    	
    	// Matching uses BaseNativeAd.equals, which compares class and placementId, so a different
    	// instance of the same class with the same placement id also matches the cached entry.
    	CacheEntry entry = findEntry(ad);
    	if (entry == null) {
    		// An ad with no cache entry, for example one already evicted, is destroyed at once.
    		ad.destroy();
    	} else {
    		// A cached ad is only flagged here, so later make calls keep returning it until
    		// eviction destroys it.
    		entry.shown = true;
    	}
    }
    
    private static CacheEntry findEntry(BaseNativeAd ad) {
    	for (Map.Entry<AdInfo, CacheEntry> entry : adCache.entrySet()) {
    		BaseNativeAd cached = entry.getValue().ad;
    		if (ad.equals(cached)) {
    			return entry.getValue();
    		}
    	}
    	return null;
    }
}
