package com.cydelor.ad;

/**
 * Events of a native or banner ad.
 */
public interface AdListener2 {
    void onLoaded(Ad2 ad);

    void onError(AdError2 error);

    void onClicked(Ad2 ad);

    void onShown(Ad2 ad);
}
