/*
 * Holds an image or video file with its pixel size, with the file name also kept as the asset
 * content. getUrl and getFileName both return that name.
 */
package com.elderix.sdk.model.asset;

/** An image or video file: url relative to the asset root, local file name and pixel size. */
public class MediaAsset extends AdAsset {
    private final String fileName;
    private final int width, height;

    public MediaAsset(AssetKind kind, String fileName, int width, int height) {
        // The file name is also the content, so getContent returns it too.
        super(kind, fileName);
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the stored file name as is.
     */
    public String getUrl() { return fileName; }
    public String getFileName() { return fileName; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
