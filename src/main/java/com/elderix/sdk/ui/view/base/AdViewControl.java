/*
 * Declares what a host calls on an ad view: pause and resume report success as booleans, queries
 * give position, duration, sound, readiness and on-screen state, and the on methods report
 * lifecycle events to the view.
 */
package com.elderix.sdk.ui.view.base;

import com.elderix.sdk.ui.view.ViewabilityState;
import com.elderix.sdk.ui.view.ViewableView;

/**
 * Operations a host uses to drive an ad view: playback, state queries and lifecycle events.
 */
public interface AdViewControl {
    boolean pause();

    boolean resume();

    boolean isReady();

    ViewabilityState getViewability();

    ViewableView getViewableView();

    int getDuration();

    int getPosition();

    void setViewability(ViewabilityState viewability);

    boolean isMuted();

    void onStart();

    void onStop();

    void onComplete();

    void onError();

    String getUrl();

    boolean isVisible();

    boolean isViewable();

    boolean isVisibleOnScreen();
}
