/*
 * A getter-only holder; no setter or constructor assigns its fields, so they stay null unless
 * filled reflectively.
 */
package com.elvivia.tva.entities;

/**
 * A child placement: the URL of its VAST and its ad-unit URL.
 */
public class ChildPlacement {
    private String vast;
    private String adUnitURL;

    public String getVast() {
        return vast;
    }

    public String getAdUnitURL() {
        return adUnitURL;
    }
}
