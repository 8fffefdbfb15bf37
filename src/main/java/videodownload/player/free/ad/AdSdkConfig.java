/*
 * Turns the ad SDK's debug logging on or off by setting DebugLog.debugEnabled.
 */
package videodownload.player.free.ad;

import com.cydelor.ad.util.DebugLog;

/** App-side switch for the ad SDK's debug logging. */
public class AdSdkConfig {
    public static void setDebug(boolean debug) {
        DebugLog.debugEnabled = debug;
    }
}
