package com.cydelor.ad;

/**
 * Marker for anything that carries an ad (a loader, a channel ad, a banner); passed back to
 * AdListener so the listener can tell who reports.
 */
public interface Ad {
}
