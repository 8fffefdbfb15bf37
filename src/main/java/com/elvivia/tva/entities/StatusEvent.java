/*
 * An immutable pair of an event kind and a flag, both set once in the constructor; a receiver
 * reads getEvent for the kind and isStatus for the outcome.
 */
package com.elvivia.tva.entities;

/**
 * Posted on the bus by DiscoverActivity; VideoAdController turns it into AdCallback calls.
 */
public class StatusEvent {
    public enum Events { SUCCESS, RENDERED, RENDERING, DISPLAYED }

    private final Events event;
    private final boolean status;

    public StatusEvent(Events event, boolean status) {
        this.event = event;
        this.status = status;
    }

    public Events getEvent() {
        return event;
    }

    public boolean isStatus() {
        return status;
    }
}
