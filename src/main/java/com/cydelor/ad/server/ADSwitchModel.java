/*
 * Server record that says whether a channel may serve an ad type; channel and adTypeId identify it
 * and open carries the state.
 */
package com.cydelor.ad.server;

/**
 * Server switch of one channel and ad type; a model without a state (the no-arg default) reads
 * open.
 */
public class ADSwitchModel {
    public int channel;
    public int adTypeId;
    public boolean open = true;

    public boolean isOpenSwitch() {
        return open;
    }

    @Override
    public String toString() {
        return "ADSwitchModel{channel=" + channel + ", adTypeId=" + adTypeId + ", open=" + open + "}";
    }
}
