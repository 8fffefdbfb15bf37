/*
 * Names the keys an AdModel stores its properties under.
 */
package com.elderix.sdk.model.property;

public enum PropertyKey {ENGAGE_AREA, NON_SKIPPABLE_TIME}
