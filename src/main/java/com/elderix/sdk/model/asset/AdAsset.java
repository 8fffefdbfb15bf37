/*
 * Base type for ad assets: a kind plus one content string that subclasses expose under their own
 * getters.
 */
package com.elderix.sdk.model.asset;

/** Base of the ad's assets; content is the text, HTML or value the asset carries. */
public class AdAsset {
    public enum AssetKind {IMAGE, VIDEO, TEXT}

    /**
     * Protected so that subclasses can return it under names such as getValue or getText.
     */
    protected final String content;
    private final AssetKind kind;

    public AdAsset(AssetKind kind, String content) {
        this.kind = kind;
        this.content = content;
    }

    public String getContent() { return content; }
    public AssetKind getKind() { return kind; }
}
