/*
 * Lazily creates one shared Otto Bus; resetBus drops it so the next getBus builds a new one.
 */
package com.elvivia.tva.sdk;

import com.squareup.otto.Bus;

public class BusProvider {
    private static Bus bus;
    public static Bus getBus(){
        if(bus == null){
            bus = new Bus();
        }
        return bus;
    }

    public static void resetBus(){
        bus = null;
    }
}
