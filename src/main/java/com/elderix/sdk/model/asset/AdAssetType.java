/*
 * Names the slots an AdModel stores its assets under.
 */
package com.elderix.sdk.model.asset;

public enum AdAssetType {ACTION_BUTTON, AD_PARAM, CALL_TO_ACTION, COVER, ENDCARD1, IMAGE1, TAG, VIDEO, VPAID}
