/*
 * Declares the callbacks of the ad-loading flow, one per stage: the placement Response, the VAST
 * text, the parsed VAST, and a plain message when a request fails.
 */
package com.elvivia.tva.callbacks;

import com.elvivia.tva.entities.Response;
import com.elvivia.tva.vast.VAST;

/**
 * Answers of AdDataService: the placement kept raw (to be stored) or handled at once, the VAST as
 * text or parsed, and request errors.
 */
public interface AdResponseListener {
    void onParentResponse(Response response);

    void handleParentResponse(Response response);

    void onVastLoaded(String vastDoc);

    void onVastResponse(VAST vast);

    void onConnectionError(String message);
}
