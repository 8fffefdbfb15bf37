/*
 * Receives the end of playback.
 */
package com.elderix.sdk.core.playback;

public interface VideoCompleteListener {
    void onComplete(PlayerEvent event);
}
