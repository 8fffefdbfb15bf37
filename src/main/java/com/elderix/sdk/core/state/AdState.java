/*
 * Pairs an end-of-ad event type with a time in ms.
 */
package com.elderix.sdk.core.state;

import com.elderix.sdk.model.AdModel;

/** What the host wants at the end of an ad: an event type and its time in ms. */
public class AdState {
    public AdModel.AdEventType eventType;
    /**
     * Milliseconds; how it is read depends on eventType.
     */
    public int time;

    public AdState(AdModel.AdEventType eventType, int time) {
        this.eventType = eventType;
        this.time = time;
    }
}
