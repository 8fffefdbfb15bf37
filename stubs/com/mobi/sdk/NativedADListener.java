package com.mobi.sdk;

import java.util.List;

/** Stand-in for AltaMob's NativedADListener. */
public interface NativedADListener {
    void onLoaded(List<AD> ads, String placementId);

    void onError(ADError error, String placementId);

    void onClick(AD ad, String placementId);

    void onShowed(AD ad, String placementId);
}
