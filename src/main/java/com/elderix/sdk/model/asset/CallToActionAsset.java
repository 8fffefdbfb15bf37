/*
 * Holds a text asset whose content is the call-to-action label.
 */
package com.elderix.sdk.model.asset;

public class CallToActionAsset extends AdAsset {
    public CallToActionAsset(String text) { super(AssetKind.TEXT, text); }
    public String getText() { return content; }
}
