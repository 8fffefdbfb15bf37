/*
 * Loads one native ad for a slot by working through the slot's configured entries in priority
 * order. The first entry to fill goes to the listener and, when set, to the renderer. Entries are
 * read once from the live or cached config, and one ad object per entry is kept in ads for reuse
 * by later loads. When a wait time is set and the first two entries are marked sync, the leading
 * sync group loads in parallel with a wait timer. Otherwise, or when that group yields nothing,
 * loadLevel tries the entries one by one. Per-entry report data is sent in destroy.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdLoadError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.AdSwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.util.AdLimiter;
import com.cydelor.ad.util.DebugLog;
import com.cydelor.ad.util.NetworkChecker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeAdLoader implements Ad {

	private Context context = null;
	private int slotId = -1;

	private AdListener listener = null;
	private AdItem.AdInfo[] adInfos = null;
	private BaseNativeAd[] ads = null;

	private BaseNativeAd loadedAd = null;
	private NativeAdRenderer renderer = null;
	/**
	 * True once a load has delivered its ad; the delivery, timer and waterfall steps check it
	 * before acting.
	 */
	private boolean done = false;

	private int syncCount = 0;
	/**
	 * Delay in milliseconds that the timer gives entry 0 after a lower sync entry fills; taken
	 * from the slot's ad item.
	 */
	private int waitTime = 0;
	private boolean timerStarted = false;
	/**
	 * Set when the sync group hands over to the waterfall, so the timer and the last sync failure
	 * cannot both call loadLevel.
	 */
	private boolean syncOver = false;
	private int level = 0;

	/**
	 * key - ad index , value - reported data(key -"show" ,"click" ,"request")
	 */
	protected Map<Integer, Map<String, String>> reportData = new HashMap<>();

	public NativeAdLoader(Context context, int slotId) {
		this.context = context;
		this.slotId = slotId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}


	/**
	 * The renderer is kept, so an ad that fills later is drawn by onAdLoaded. An ad that is
	 * already loaded is sized to the root view's current width and drawn now.
	 */
	public void renderAd(NativeAdViewHolder holder) {
		DebugLog.logDebug("%d NativeAd renderAd", slotId);
		renderer = new NativeAdRenderer(holder);
		if (loadedAd != null) {
			//update view size
			loadedAd.setWidth(holder.rootView.getWidth());
			renderer.render(loadedAd);
		}
	}

	public void loadAd() {
		// With no network the load fails at once with LOAD_FAILED, before any state is reset.
		if(! NetworkChecker.isConnected(context)){
			DebugLog.logDebug("network is not connected,stop request !");
			if (listener != null) listener.onError(AdLoadError.LOAD_FAILED);
			return;
		}

		DebugLog.logDebug("%d NativeAd loadAd start", slotId);
		loadedAd = null;
		renderer = null;
		// Each load picks its own winner: the group is counted afresh and an earlier load's state
		// is dropped.
		done = false;
		timerStarted = false;
		syncOver = false;
		syncCount = 0;
		// Config is read only on the first load. Later loads reuse the same entries, ad objects
		// and wait time, and skip the show-allowed check and saveShowPeriod.
		if (adInfos == null) {
			if (AdSdk.getInstance().getAdConfig() != null
				&& !AdSdk.getInstance().getAdConfig().isShowAllowed(context,slotId)) {
				if (listener != null) listener.onError(AdLoadError.LOAD_FAILED);
				return;
			}
			if(AdSdk.getInstance().getAdConfig() != null) {
				AdSdk.getInstance().getAdConfig().saveShowPeriod(context,slotId);
			}
			// Live entries take precedence. If the slot has none, the cached entries and the
			// cached item's wait time are used instead.
			adInfos = AdSdk.getInstance().getAdInfos(slotId);
			if (adInfos == null || adInfos.length < 1) {
				adInfos = AdSdk.getInstance().getCacheAdInfos(slotId);
				if (AdSdk.getInstance().getCacheAdItem(slotId) !=null) {
					waitTime = AdSdk.getInstance().getCacheAdItem(slotId).waitTime;
				}
			} else {
				waitTime = AdSdk.getInstance().getAdItem(slotId).waitTime;
			}
			if (adInfos == null || adInfos.length < 1) {
				if (listener != null) {
					listener.onError(AdLoadError.NO_CONFIG);
				}
				return;
			}
			ads = new BaseNativeAd[adInfos.length];
		}
		// Example: with entries marked sync, sync, sync, plain and a waitTime of 3000, syncCount
		// becomes 3. Entries 0 to 2 load together, and entry 3 waits for the waterfall.
		if((waitTime > 0) && adInfos.length > 1 && adInfos[0].isSync() &&adInfos[1].isSync()){
			// The group is counted before any load starts, so an early answer sees the whole group.
			while (syncCount < adInfos.length && adInfos[syncCount].isSync()) {
				syncCount++;
			}
			for (int i = 0; i < syncCount; i++) {
				loadSyncAd(i);
			}
			// Entries skipped without a load count as answered: with all skipped, go on here.
			loadAfterSyncFailure();
		}else {
			loadLevel(0);
		}
	}

	private void loadSyncAd(final int index) {
		if (index >= adInfos.length || adInfos[index] == null) {
			return;
		}
		DebugLog.logDebug("%d NativeAd loadAd level %d,sync load", slotId, index);
		// Ad objects are created once per entry and reused, so a sync ad still loaded from an
		// earlier load is delivered at once from cache.
		if (ads[index] == null) {
			DebugLog.logDebug("%d NativeAdFactory.make: %s", slotId, adInfos[index].toString());
			ads[index] = NativeAdFactory.make(context, adInfos[index]);
		}
		if (ads[index] == null) {
			DebugLog.logDebug("%d NativeAd loadAd %d, onError %s", slotId, index, "unknown channelId");
			return; // a null ad counts as answered
		}
		// An answer from an earlier load does not count for this one.
		ads[index].answered = false;
		// A closed switch or an exceeded limit marks the entry answered without loading it, so it
		// does not hold up the rest of the group.
		if(AdSwitchManager.isSwitchClosed(adInfos[index].channelId,adInfos[index].adTypeId)){
			DebugLog.logDebug("%d NativeAd index： %d, channelId :  %d switch is close", slotId,index,adInfos[index].channelId);
			ads[index].answered = true;
			return;
		}
		if (AdLimiter.isOverLimit(context, slotId, adInfos[index])) {
			DebugLog.logDebug("%d NativeAd level %d exceed the limit,load next level ", slotId, index);
			ads[index].answered = true;
			return;
		}

		if (ads[index].isAdLoaded()) {
			DebugLog.logDebug("%d NativeAd loadAd level %d by cache.", slotId, index);
			onAdLoaded(index);
			done = true;
			return;
		}
		ads[index].setListener(new AdListener() {
			@Override
			public void onLoaded(Ad ad) {
				DebugLog.logDebug("%d  native index : %d ,sync load success", slotId,index);
				reportEvent(index,"request","filled");
				// Entry 0 has priority. A fill from entry 0 is delivered at once, and so is a fill
				// from any entry when entry 0 is missing or has already failed or been skipped.
				// Otherwise the timer gives entry 0 waitTime ms to answer.
				if(index ==0|| ads[0] == null || ads[0].answered){
					//加载完成
				tryNotifyLoaded(index);
				}else {
					//开启timer,等待结果
					startWaitTimer();
				}
			}

			@Override
			public void onClicked(Ad ad) {
				if (listener != null) {
					listener.onClicked(ad);
				}
				reportEvent(index,"click","1");
			}

			@Override
			public void onShown(Ad ad) {
				if (listener != null) {
					listener.onShown(ad);
					AdLimiter.recordShow(context, slotId, adInfos[index]);
				}
				reportEvent(index,"show","1");
			}

			@Override
			public void onError(AdLoadError error) {
				DebugLog.logDebug("%d NativeAd loadAd %d, onError %s", slotId, index, error.toString());
				reportEvent(index,"request","no_fill");
				// Set on failure too: loadAfterSyncFailure relies on that.
				ads[index].answered = true;
				// When entry 0 fails while the timer runs, the first sync entry that has already
				// filled is delivered now. If none has filled, the timer moves on later.
				if(index == 0&& timerStarted){
					loadReadySyncAd();
				}else {
					//判断是否所有sync 视频都加载完成
					loadAfterSyncFailure();
				}

			}
		});
		ads[index].loadAd();
		// The request is first recorded as no_response; the fill or error callback then overwrites
		// it with filled or no_fill.
		reportEvent(index,"request","no_response");
	}

	/**
	 * Each index's map is seeded with apiVersion, country and slotId on first use. Click and show
	 * are counters kept as text, so a show when "show" is "2" stores "3". Other events store the
	 * given value, replacing any earlier one.
	 */
	private void reportEvent(int level,String eventType,String value) {
		if (reportData.get(level) == null) {
			Map<String, String> data = new HashMap<>();
			data.put("apiVersion", "v1_5");
			data.put("country", Locale.getDefault().getCountry());
			data.put("slotId", slotId + "");
			reportData.put(level, data);
		}
		if("click".equals(eventType)){
			value = reportData.get(level).containsKey("click") ?Integer.parseInt(reportData.get(level).get("click")) + 1 +"" :"1";
		}else if("show".equals(eventType)){
			value = reportData.get(level).containsKey("show") ?Integer.parseInt(reportData.get(level).get("show")) + 1 +"" :"1";
		}
		reportData.get(level).put(eventType, value);
	}


	/**
	 * 如果返回资源，即加载成功
	 */
	private void loadReadySyncAd() {
		DebugLog.logDebug("%d  native check all sync load", slotId);
		// Scans in priority order, so the lowest-index sync entry that has filled wins; with none
		// filled it does nothing.
		for(int i = 0; i < syncCount; i++){
			if(ads[i] != null && ads[i].isAdLoaded()) {
				tryNotifyLoaded(i);
				break;
			}
		}
	}

	/**
	 * 如果全部返回无广告
	 */
	private void loadAfterSyncFailure() {
		// Returns while any existing sync ad has not answered, with null ads counting as answered.
		// Once every sync entry has failed or been skipped, the waterfall starts at the first
		// entry after the group.
		for (int j = 0; j < syncCount; j++) {
			if (ads[j] != null && !ads[j].answered) {
				return;
			}
		}
		if (done || syncOver) {
			return;
		}
		syncOver = true;
		// 所有sync全部返回，到 普通流程
		DebugLog.logDebug("%d Interstitial ads sync load over, load next level ", slotId);
		loadLevel(syncCount);
	}

	private void startWaitTimer() {
		// At most one timer per load, and none once an ad has won.
		if(done|| timerStarted){
			return;
		}
		timerStarted = true;
		DebugLog.logDebug("%d native ad start timer ,wait %d",slotId,waitTime);
		// Runs on the main thread after waitTime ms. It delivers the best filled sync entry if
		// there is one, and otherwise hands over to the waterfall at syncCount. With waitTime 3000
		// and entry 1 filling at 500 ms, entry 1 is delivered at about 3500 ms unless entry 0
		// fills first.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				DebugLog.logDebug("timer is done");
				if (done) {
					return;
				}
				loadReadySyncAd(); //加载已返回成功的
				if(!done && !syncOver){
					syncOver = true;
					loadLevel(syncCount);//继续加载下一级
				}
			}
		}, waitTime);
	}

	private void tryNotifyLoaded(int index) {
		if (done) {
			return;
		}
		onAdLoaded(index);
	}

	/**
	 * Tries the entry at level, and on a missing entry, closed switch or exceeded limit moves
	 * straight to the next one by recursion. Past the last entry, NO_FILL is reported.
	 */
	private void loadLevel(final int level) {
		this.level = level;
		if (level >= adInfos.length) {
			if (listener != null) {
				listener.onError(AdLoadError.NO_FILL);
			}
			return;
		}
		DebugLog.logDebug("%d NativeAd loadAd level %d", slotId, level);
		if (adInfos[level] == null) {
			loadLevel(level + 1);
			return;
		}
		if (ads[level] == null) {
			DebugLog.logDebug("%d NativeAdFactory.make: %s", slotId, adInfos[level].toString());
			ads[level] = NativeAdFactory.make(context, adInfos[level]);
		}
		if (ads[level] == null) {
			onLevelError(level, AdLoadError.UNKNOWN_CHANNEL);
			return;
		}
		if(AdSwitchManager.isSwitchClosed(adInfos[level].channelId,adInfos[level].adTypeId)){
			DebugLog.logDebug("%d NativeAd index： %d, channelId :  %d switch is close", slotId,level,adInfos[level].channelId);
			loadLevel(level + 1);
			return;
		}
		if (AdLimiter.isOverLimit(context, slotId, adInfos[level])) {
			DebugLog.logDebug("%d NativeAd level %d exceed the limit,load next level ", slotId, level);
			loadLevel(level + 1);
			return;
		}
		if (ads[level].isAdLoaded()) {
			DebugLog.logDebug("%d NativeAd loadAd level %d by cache.", slotId, level);
			onAdLoaded(level);
			return;
		}
		ads[level].setListener(new AdListener() {
			@Override
			public void onLoaded(Ad ad) {
				onAdLoaded(level);
				reportEvent(level,"request","filled");
			}

			@Override
			public void onClicked(Ad ad) {
				reportEvent(level,"click","1");
				if (listener != null) {
					listener.onClicked(ad);
				}

			}

			@Override
			public void onShown(Ad ad) {
				reportEvent(level,"show","1");
				if (listener != null) {
					listener.onShown(ad);
					AdLimiter.recordShow(context, slotId, adInfos[level]);
				}

			}

			@Override
			public void onError(AdLoadError error) {
				onLevelError(level, error);
				reportEvent(level, "request", "no_fill");
			}
		});
		ads[level].loadAd();
		reportEvent(level, "request", "no_response");
	}

	/**
	 * 加载失败,尝试加载下一级
	 */
	private void onLevelError(int level, AdLoadError error) {
		DebugLog.logDebug("%d NativeAd loadAd %d, onError %s", slotId, level, error.toString());
		// Once a sync entry has won, the waterfall stops.
		if (done) return;
		loadLevel(level + 1);
	}

	private void onAdLoaded(int level) {
		// Only the first ad of a load to fill is taken, so a lower entry never replaces the winner.
		if (done) return;
		DebugLog.logDebug("%d NativeAd loadAd index : %d ,loaded done !!! .",  slotId, level);
		BaseNativeAd ad = ads[level];
		this.loadedAd = ad;
		this.level = level;
		// Setting done stops the timer, tryNotifyLoaded and this method from delivering a second
		// result.
		done = true;
		if (renderer != null) {
			renderer.render(ad);
		}
		if (listener != null) {
			listener.onLoaded(ad);
		}
	}

	/**
	 * Each existing ad's report map is sent through AdSdk.logEvent under its placement id. Every
	 * slot, null or not, is passed to NativeAdFactory.release.
	 */
	public void destroy() {
		DebugLog.logDebug("%d NativeAd destroy", slotId);
		if (ads != null) {
			for (int i = 0; i < ads.length; ++i) {
				BaseNativeAd ad = ads[i];
				if (ad!=null&&reportData.get(i) != null && context !=null) {
					AdSdk.logEvent(context, ad.placementId,reportData.get(i));
				}
				NativeAdFactory.release(ad);
			}
		}
	}
}
