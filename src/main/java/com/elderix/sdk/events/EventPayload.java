/*
 * Builds one event as JSON: an envelope of app, session and device fields, and a nested data
 * object that put and putAll fill. The data object is placed in the envelope at construction and
 * filled afterwards. toJson hands out the live envelope, so later puts appear in it.
 */
package com.elderix.sdk.events;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/** One event: the device/app envelope and the event's data. */
public class EventPayload {
    /**
     * The envelope; it holds the data object itself under "data".
     */
    private final JSONObject json = new JSONObject();
    private final JSONObject data = new JSONObject();

    public EventPayload(String appKey, int queueLimit, String type, String sessionId, String userId, RequestCategory category,
                        String deviceId, String osName, String locale, String bundleName, int sdkVersion, boolean hasAdvertisingId,
                        String advertisingId, String networkType, String timeZone, String country, String carrierName, String connectionInfo) {
        try {
            // Category is lower-cased, so ADREQ gives "adreq"; a null category throws here. Per
            // org.json, a null value drops its key, and "time" is the build time.
            json.put("app_key", appKey).put("queue_limit", queueLimit).put("type", type).put("session_id", sessionId)
                    .put("user_id", userId).put("category", category.name().toLowerCase(Locale.ENGLISH)).put("device_id", deviceId)
                    .put("os", osName).put("locale", locale).put("bundle", bundleName).put("sdk_version", sdkVersion)
                    .put("has_ad_id", hasAdvertisingId).put("ad_id", advertisingId).put("network", networkType)
                    .put("time_zone", timeZone).put("country", country).put("carrier", carrierName).put("connection", connectionInfo)
                    .put("time", System.currentTimeMillis()).put("data", data);
        } catch (JSONException ignored) {
            // keys are never null
        }
    }

    /**
     * Goes into the nested data, not the envelope; JSONException comes from org.json for invalid
     * values, such as NaN numbers.
     */
    public EventPayload put(PayloadKey k, Object value) throws JSONException {
        data.put(PayloadKey.keyOf(k), value);
        return this;
    }

    /**
     * The primitive overloads box their value and go through put(PayloadKey, Object).
     */
    public EventPayload put(PayloadKey k, int value) throws JSONException { return put(k, (Object) value); }
    public EventPayload put(PayloadKey k, long value) throws JSONException { return put(k, (Object) value); }
    public EventPayload put(PayloadKey k, boolean value) throws JSONException { return put(k, (Object) value); }

    /** Copies every field of the given data. */
    public EventPayload putAll(JSONObject values) {
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String k = it.next();
            try {
                // A key already in data is replaced by the new value.
                data.put(k, values.opt(k));
            } catch (JSONException ignored) {
                // the key came from a JSONObject, so it is valid
            }
        }
        return this;
    }

    /**
     * Returns the live object, not a copy.
     */
    public JSONObject toJson() {
        return json;
    }
}
