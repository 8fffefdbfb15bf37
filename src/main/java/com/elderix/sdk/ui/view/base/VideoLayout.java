/*
 * Only a holder for the CoverTag enum; it has no state.
 */
package com.elderix.sdk.ui.view.base;

/** Tags on the video cover: LATEST holds the last video frame, NONE the plain cover. */
public class VideoLayout {
    public enum CoverTag {LATEST, NONE}
}
