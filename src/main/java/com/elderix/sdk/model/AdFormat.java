package com.elderix.sdk.model;

/** Placement format an ad view is shown in. */
public enum AdFormat {UNKNOWN, SPLASH}
