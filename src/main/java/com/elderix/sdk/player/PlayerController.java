/*
 * Keeps a reference to the VpaidPlayer that a builder attaches.
 */
package com.elderix.sdk.player;

import android.content.Context;

import com.elderix.sdk.player.vpaid.VpaidPlayer;

/** Holds the VPAID player a builder created. */
public class PlayerController {
    private VpaidPlayer player;

    public PlayerController(Context context) {
    }

    public void attachPlayer(VpaidPlayer player) {
        this.player = player;
    }
}
