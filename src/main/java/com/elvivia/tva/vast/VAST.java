/*
 * Holds the Ad elements that VASTParser found; the constructor is package-private, so only classes
 * in this package create one.
 */
package com.elvivia.tva.vast;

import org.w3c.dom.Element;

import java.util.List;

/**
 * A parsed VAST document: its Ad elements (see VASTParser).
 */
public class VAST {
    private final List<Element> ads;

    VAST(List<Element> ads) {
        this.ads = ads;
    }

    public List<Element> getAds() {
        return ads;
    }
}
