/*
 * A single query asking the implementer whether the video ad plays automatically.
 */
package com.elderix.sdk.ui.view.base.contract.overlay;

public interface VideoAdCallbacks {
    boolean isAutoPlay();
}
