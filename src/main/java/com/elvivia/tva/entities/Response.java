/*
 * success is a primitive, so a missing key reads as false, while a missing parentPlacementResponse
 * reads as null.
 */
package com.elvivia.tva.entities;

/**
 * The ad server's answer to a placement request (Gson; the field names are the JSON keys).
 */
public class Response {
    private boolean success;
    private ParentPlacementResponse parentPlacementResponse;

    public boolean getSuccess() {
        return success;
    }

    public ParentPlacementResponse getParentPlacementResponse() {
        return parentPlacementResponse;
    }
}
