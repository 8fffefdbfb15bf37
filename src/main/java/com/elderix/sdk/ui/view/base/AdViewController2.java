package com.elderix.sdk.ui.view.base;

import com.elderix.sdk.ui.view.AdView;
import com.elderix.sdk.ui.view.LayoutInfo;

/**
 * Operations a host uses to drive an ad view: playback, state queries and lifecycle events.
 */
public interface AdViewController2 {
    void pause();

    void resume();

    boolean isReady();

    AdView getAdView();

    LayoutInfo getAdSize();

    int getDuration();

    int getPosition();

    void setAdView(AdView av);

    boolean isMuted();

    void onStart();

    void onStop();

    void onComplete();

    void onError();

    String getUrl();

    boolean isVisible();

    boolean isExpanded();

    boolean isClosed();
}
