/*
 * Holds an asset whose content is the VPAID script's file name.
 */
package com.elderix.sdk.model.asset;

public class VpaidAsset extends AdAsset {
    public VpaidAsset(String scriptFileName) { super(AssetKind.TEXT, scriptFileName); }
    public String getScriptFileName() { return content; }
}
