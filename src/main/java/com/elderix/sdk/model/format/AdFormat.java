package com.elderix.sdk.model.format;

/** Media kind of a creative. */
public enum AdFormat {IMAGE, VIDEO}
