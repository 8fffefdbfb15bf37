/*
 * Player settings; with the defaults a VPAID player starts with its sound muted.
 */
package com.elderix.sdk.ui.player;

/** Options for a VPAID player. */
public class PlayerOptions {
    public boolean muted = true;
}
