package com.intowow.sdk;

/** Stand-in for the Intowow SDK's AdProperty option keys used by com.elderix.sdk. */
public class AdProperty {
    public static final String HIDE_NON_SKIPPABLE_BUTTON = "HIDE_NON_SKIPPABLE_BUTTON";
    public static final String HIDE_AD_COUNT_VIEW = "HIDE_AD_COUNT_VIEW";
}
