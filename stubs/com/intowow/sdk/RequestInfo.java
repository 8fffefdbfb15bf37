package com.intowow.sdk;

/** Stand-in for Intowow's RequestInfo. */
public class RequestInfo {
    String placement;

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setTimeout(long timeoutMs) {
    }
}
