package com.mobpower.a.a;

import adstubs.StandIn;

/**
 * Stand-in for MobPower's native ad (scrambled names as in this project's build): c() title,
 * d() description, f() image URL, g() icon URL, i() call to action.
 */
public class a {
    private final String placementId;

    public a(String placementId) {
        this.placementId = placementId;
    }

    public String c() {
        return StandIn.title("MobPower", placementId);
    }

    public String d() {
        return StandIn.body("MobPower", placementId);
    }

    public String f() {
        return StandIn.IMAGE_URL;
    }

    public String g() {
        return StandIn.IMAGE_URL;
    }

    public String i() {
        return StandIn.CTA;
    }
}
