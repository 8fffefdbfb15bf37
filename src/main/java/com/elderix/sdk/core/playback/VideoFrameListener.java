/*
 * Receives the start of playback at a position.
 */
package com.elderix.sdk.core.playback;

public interface VideoFrameListener {
    void onFrame(PlayerEvent event);
}
