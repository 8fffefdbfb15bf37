/*
 * Holds the settings the event reporter is built from as plain mutable fields: app and device
 * identifiers, device and network facts, the SDK version, the flush mode and a map of stored
 * parameters. Every field is public and every getter returns the field unchanged, so a value
 * written directly is what later reads see.
 */
package com.elderix.sdk.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app and device tell the event reporter: ids, device facts and the upload params
 * (storedParams "url" is where events go). autoFlushMode 1 flushes again while events remain.
 */
public class SdkSettings {
    public String appKey, deviceId, bundleName, sessionId, userId, osName = "android", locale, advertisingId,
            networkType, timeZone, country, carrierName, connectionInfo, bundleId, settingBundleId;
    public int sdkVersion = 1, autoFlushMode = 1;
    public boolean noRetargeting;
    /**
     * The getter hands out this same map, so entries put through getStoredParams change the
     * settings themselves.
     */
    public Map<String, String> storedParams = new HashMap<>();

    public String getAppKey() { return appKey; }
    public String getDeviceId() { return deviceId; }
    public String getBundleName() { return bundleName; }
    public int getSdkVersion() { return sdkVersion; }
    public Map<String, String> getStoredParams() { return storedParams; }
    public int getAutoFlushMode() { return autoFlushMode; }
    public String getSessionId() { return sessionId; }
    public String getUserId() { return userId; }
    public String getOsName() { return osName; }
    public String getLocale() { return locale; }
    /**
     * Only null counts as absent, so an empty id still reports true.
     */
    public boolean hasAdvertisingId() { return advertisingId != null; }
    public String getAdvertisingId() { return advertisingId; }
    public String getNetworkType() { return networkType; }
    public String getTimeZone() { return timeZone; }
    public String getCountry() { return country; }
    public String getCarrierName() { return carrierName; }
    public String getConnectionInfo() { return connectionInfo; }
    public boolean isNoRetargeting() { return noRetargeting; }
    public String getBundleId() { return bundleId; }
    public String getSettingBundleId() { return settingBundleId; }
}
