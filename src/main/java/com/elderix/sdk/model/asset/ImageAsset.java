/*
 * Holds an image file with its pixel size.
 */
package com.elderix.sdk.model.asset;

public class ImageAsset extends MediaAsset {
    public ImageAsset(String fileName, int width, int height) {
        super(AssetKind.IMAGE, fileName, width, height);
    }
}
