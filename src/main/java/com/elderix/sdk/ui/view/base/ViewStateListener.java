package com.elderix.sdk.ui.view.base;

public interface ViewStateListener {
    void onShow();

    void onHide();

    void onReset();

    /**
     * AbstractImageCardView's 100 ms refresh loop always passes 0.
     */
    void onTick(int i);
}
