/*
 * Contract for a displayable ad: its view, a scale, the controller that follows it, and show, hide
 * and finish notifications.
 */
package com.elderix.sdk;

import android.view.View;

import com.elderix.sdk.ui.view.base.AdViewControl;

/** The public ad object a host shows; its view controller follows it. */
public interface Ad {
    double getScale();

    void setListener(AdViewControl controller);

    View getView();

    void finish();

    void onShow();

    void onHide();
}
