/*
 * Holds a text asset whose content is a parameter value.
 */
package com.elderix.sdk.model.asset;

public class AdParamAsset extends AdAsset {
    public AdParamAsset(String value) { super(AssetKind.TEXT, value); }
    public String getValue() { return content; }
}
