/*
 * Holds a video file with its size and its duration in ms.
 */
package com.elderix.sdk.model.asset;

public class VideoAsset extends MediaAsset {
    private final int duration;

    public VideoAsset(String fileName, int width, int height, int durationMs) {
        super(AssetKind.VIDEO, fileName, width, height);
        this.duration = durationMs;
    }

    public int getDuration() { return duration; }
}
