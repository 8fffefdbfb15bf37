/*
 * Carries a playback key and a position in ms to a player callback.
 */
package com.elderix.sdk.core.playback;

/** A player callback's source: the playback key and the position in ms. */
public class PlayerEvent {
    public final String key;
    public final int position;

    public PlayerEvent(String key, int position) {
        this.key = key;
        this.position = position;
    }
}
