/*
 * Four callbacks for an ad's life; the reporting Ad is passed so one listener can serve many ads.
 */
package com.cydelor.ad;

/**
 * Events of a native or banner ad.
 */
public interface AdListener {
    void onLoaded(Ad ad);

    void onError(AdLoadError error);

    void onClicked(Ad ad);

    void onShown(Ad ad);
}
