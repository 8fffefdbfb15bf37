package com.mobi.sdk;

import adstubs.StandIn;

/** Stand-in for AltaMob's AD: texts name the network and the placement, images are a placeholder. */
public class AD {
    private final String placementId;
    boolean shown;

    AD(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return StandIn.title("AltaMob", placementId);
    }

    public String getDesc() {
        return StandIn.body("AltaMob", placementId);
    }

    public String getAdAction() {
        return StandIn.CTA;
    }

    public String getIcon_url() {
        return StandIn.IMAGE_URL;
    }

    public String getCover_url() {
        return StandIn.IMAGE_URL;
    }
}
