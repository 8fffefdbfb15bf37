package com.intowow.sdk;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Intowow SDK's InternalRequestInfo (request placement, preload count, audience tags, cue point); members as com.elderix.sdk uses them. */
public class InternalRequestInfo {
    private final String placement;
    private int preloadCount;
    private List<String> tags = new ArrayList<>();
    private long cuePointTime = -1;

    public InternalRequestInfo(String placement) { this.placement = placement; }

    public String getPlacement() { return placement; }
    public int getPreloadCount() { return preloadCount; }
    public void setPreloadCount(int c) { preloadCount = c; }
    public List<String> getTagList() { return tags; }
    public void setTagList(List<String> t) { tags = t; }
    public long getCuePointTime() { return cuePointTime; }
    public void setCuePointTime(long t) { cuePointTime = t; }
}
