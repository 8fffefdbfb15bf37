/*
 * VASTParser resolves event attributes with valueOf, so an event that is not listed here, or is
 * spelled with different case, is ignored.
 */
package com.elvivia.tva.enums;

/**
 * The VAST Tracking events the players report, named as the VAST "event" attribute spells them.
 */
public enum TRACKING_EVENTS_TYPE {
    start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume, mute, unmute, skip, playerExpand, timeSpentViewing
}
