/*
 * Extends the view builder contract with factories for the end-card view, its overlay and a
 * view-more button.
 */
package com.elderix.sdk.ui.view.base.contract.overlay;

import android.view.View;

import com.elderix.sdk.ui.view.ad.builder.basic.ViewBuilder;

/** A builder that adds the end-card views over the video. */
public interface AdOverlayBuilder extends ViewBuilder {
    View createEndCardView();
    View createEndCardOverlay();
    View createViewMoreButton();
}
