/*
 * Declares the lifecycle, interaction, audio and progress callbacks a mediation custom event
 * reports to the SDK.
 */
package com.elderix.sdk.mediation.event;

import com.intowow.sdk.CustomEventError;

/** Callbacks a mediation custom event reports. */
public interface CustomEventListener {
    void onAdShown();
    void onAdLoaded();
    void onAdDismissed();
    void onAdFailed(CustomEventError error);
    void onAdClicked();
    void onAdImpression();
    void onAdMute();
    void onAdUnmute();
    void onAdStart();
    void onAdEnd();
    void onAdProgress(long position, long duration);
}
