/*
 * Interface an ad controller implements so the host and the Ad object can push focus, playback and
 * layout changes into it and end it with destroy. setAd takes a plain Object, so the controller
 * must cast it.
 */
package com.elderix.sdk;

/** What the host and its Ad object tell an ad controller over the ad's life. */
public interface AdLifecycle {
    void onHostPause();

    void onFocusLost();

    void onFocusGained();

    void onAdTick();

    void setPlayState(int playState);

    void onMessage(String message);

    void setSize(int width, int height);

    void setAllowed(boolean allowed);

    void setAd(Object ad);

    void setTrackingId(String trackingId);

    void destroy();

    void setCaption(String caption);

    void setDuration(int duration);

    void setPosition(long positionSec);

    int getInstanceId();

    boolean isAttached();
}
