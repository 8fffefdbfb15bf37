/*
 * Has the shape of a vendor tracker with an extra config list, a per-ad config and an app-wide
 * init; here getConfigs and create return null and init does nothing, so callers must treat null
 * as no tracker.
 */
package com.elderix.sdk.ui.tracking;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.model.AdModel;

import org.json.JSONArray;
import org.json.JSONObject;

/** MOAT viewability measurement. The MOAT SDK is not part of this build, so it is never available. */
public class MoatTracker {
    public static boolean isAvailable() { return false; }
    public static JSONArray getConfigs(AdModel model) { return null; }
    public static VideoEvents.Tracker create(Context c, Handler h, AdModel m, VideoEvents.CreativeKind k, JSONObject cfg) { return null; }
    public static void init(Application app, String trackingKey) { }
}
