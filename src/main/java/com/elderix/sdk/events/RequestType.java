/*
 * Lists event types, with their lower-case wire names.
 */
package com.elderix.sdk.events;

import java.util.Locale;

public enum RequestType {
    BACKGROUND_FETCH, REGISTER, UPGRADE, OPEN, CLOSE, FETCH, REMOVE, VIDEO_VIEW, AD_REQUEST, APP_REQUEST, PRELOAD, ERROR, TRAFFIC;

    public static String nameOf(RequestType t) {
        // VIDEO_VIEW gives "video_view".
        return t.name().toLowerCase(Locale.ENGLISH);
    }
}
