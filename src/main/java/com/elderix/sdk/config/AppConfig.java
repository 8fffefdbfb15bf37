/*
 * Plain holder whose public fields can be set directly; each getter returns its field unchanged.
 * Defaults: flushDelay 60000, minVideoDuration 3000, storeLimit 500, every switch false, label
 * empty and trackingOption 0.
 */
package com.elderix.sdk.config;

/** Settings the app gives the SDK: reporting batch limits, tracker switches and the CTA link. */
public class AppConfig {
    public long flushDelay = 60000;
    public long minVideoDuration = 3000;
    public int storeLimit = 500;
    public boolean moatEnabled, iasEnabled, verificationEnabled, optionFlag;
    /**
     * Starts as the empty string, not null, unless a caller assigns null.
     */
    public String label = "";
    public int trackingOption;

    public long getFlushDelay() { return flushDelay; }
    public long getMinVideoDuration() { return minVideoDuration; }
    public int getStoreLimit() { return storeLimit; }
    public boolean isMoatEnabled() { return moatEnabled; }
    public boolean isIasEnabled() { return iasEnabled; }
    public boolean isVerificationEnabled() { return verificationEnabled; }
    public String getLabel() { return label; }
    public boolean getOptionFlag() { return optionFlag; }
    public int getTrackingOption() { return trackingOption; }
}
