/*
 * Gson model of the server config: a slot with its channel entries in order of preference. AdView
 * walks adInfos in this order, and AdLimiter counts shows against an entry's limit.
 */
package com.cydelor.ad.server;

import java.util.List;

/**
 * One slot of the ad config: whether it is on, the least seconds between two requests
 * (showPeriod), how long (ms) the leading sync entries may race before the waterfall goes on
 * (waitTime), and its channels in priority order.
 */
public class AdItem {
    public int slotId;
    public boolean enable;
    public long showPeriod;
    public int waitTime;
    /**
     * Null when the JSON has no list.
     */
    public List<AdInfo> adInfoList;

    /**
     * One channel of a slot: channel and ad type, the channel's placement id, how many seconds a
     * made ad is cached, whether it joins the parallel (sync) group, and how many times a day it
     * may show (0 = no limit).
     */
    public static class AdInfo {
        public int channelId;
        public int adTypeId;
        public String advertiseKey;
        public int cache;
        public boolean sync;
        /**
         * AdLimiter.isOverLimit checks limit greater than zero, so 0 or a negative value means no
         * limit.
         */
        public int limit;

        public boolean isSync() {
            return sync;
        }

        @Override
        public String toString() {
            return "AdInfo{channelId=" + channelId + ", adTypeId=" + adTypeId + ", advertiseKey=" + advertiseKey
                    + ", cache=" + cache + ", sync=" + sync + ", limit=" + limit + "}";
        }
    }

    @Override
    public String toString() {
        return "AdItem{slotId=" + slotId + ", enable=" + enable + ", showPeriod=" + showPeriod
                + ", waitTime=" + waitTime + ", adInfoList=" + adInfoList + "}";
    }
}
