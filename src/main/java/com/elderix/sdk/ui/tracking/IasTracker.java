/*
 * Offers the same isAvailable and create pair as the other vendor trackers, so callers can check
 * availability before asking for a tracker.
 */
package com.elderix.sdk.ui.tracking;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.model.AdModel;

/** IAS viewability measurement. The IAS SDK is not part of this build, so it is never available. */
public class IasTracker {
    public static boolean isAvailable() { return false; }
    public static VideoEvents.Tracker create(Context c, Handler h, AdModel m, VideoEvents.CreativeKind k) { return null; }
}
