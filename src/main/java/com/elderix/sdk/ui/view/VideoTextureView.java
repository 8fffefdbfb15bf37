/*
 * A TextureView that can snapshot the current video frame at half the video size and holds that
 * bitmap until the next snapshot or release. Whether the held bitmap is recycled depends on the
 * playing flag the player sets.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

/** The video frame of a native video ad; it keeps the last frame as a cover when playback stops. */
public class VideoTextureView extends TextureView {
    private final int videoWidth, videoHeight;
    private boolean playing;
    private Bitmap frame;

    public VideoTextureView(Context context, int width, int height) {
        super(context);
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The current frame, or null when there is no surface. */
    public Bitmap getFrameBitmap() {
        if (!isAvailable()) {
            return null;
        }
        releaseFrame();
        // Example: a 1280x720 video gives a 640x360 bitmap; a width of 1 still gives at least 1
        // pixel.
        frame = getBitmap(Math.max(1, videoWidth / 2), Math.max(1, videoHeight / 2));
        return frame;
    }

    public void releaseFrame() {
        if (frame != null && !playing) {
            frame.recycle();
        }
        frame = null;
    }

    public void release() {
        // Clearing playing first lets releaseFrame recycle the held bitmap.
        playing = false;
        releaseFrame();
        setSurfaceTextureListener(null);
    }
}
