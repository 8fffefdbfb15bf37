package com.elderix.sdk.config;

/** SDK-wide switches. */
public class SdkConfig {
    /** Play into a SurfaceView instead of a TextureView. */
    public static boolean useSurfaceView = false;
}
