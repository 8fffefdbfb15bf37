/*
 * Extends AdViewProvider with the calls a video view makes into its presenter: the video URL and
 * end card, event handling and dispatch, reset, and click-through, impression and interaction
 * tracking.
 */
package com.elderix.sdk.ui.view.base.contract.video;

import android.view.View;

import com.elderix.sdk.ui.view.base.contract.common.AdViewProvider;

import org.json.JSONObject;

/** The VPAID side of a presenter, as its view calls it. */
public interface VideoAdEvents extends AdViewProvider {
    String getVideoUrl();
    View getEndCard();
    void resetVideo();
    void handleEvent(JSONObject event);
    void trackClickThru();
    void trackImpression();
    void trackInteraction();
    void trackInteractionEnd();
    void dispatchEvent();

    /**
     * Implementers that hold no cover can leave this alone, since the default does nothing.
     */
    default void releaseCover() {
    }
}
