/*
 * Receives a playback error and its details; true means the error was handled.
 */
package com.elderix.sdk.core.playback;

public interface VideoErrorListener {
    boolean onError(PlayerEvent event, org.json.JSONObject data);
}
