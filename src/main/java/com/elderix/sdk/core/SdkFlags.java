/*
 * Holds a global debug switch.
 */
package com.elderix.sdk.core;

public class SdkFlags {
    public static boolean DEBUG = false;
}
