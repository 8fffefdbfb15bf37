/*
 * Fixed error codes one to six that loaders report, and a constructor for other codes; toString
 * prints both fields for logs.
 */
package com.cydelor.ad;

/**
 * An ad error: a code and a message.
 */
public class AdLoadError {
    /**
     * equals is not overridden, so a separately built AdLoadError with code 2 is not equal to
     * NO_FILL; compare the code field, not the object.
     */
    public static final AdLoadError NO_CONFIG = new AdLoadError(1, "No config");
    public static final AdLoadError NO_FILL = new AdLoadError(2, "No fill");
    public static final AdLoadError UNKNOWN_CHANNEL = new AdLoadError(3, "Unknown channel");
    public static final AdLoadError INVALID_PLACEMENT_ID = new AdLoadError(4, "Invalid placement id");
    public static final AdLoadError LOAD_FAILED = new AdLoadError(5, "Load failed");
    public static final AdLoadError MAKE_FAILED = new AdLoadError(6, "Make ad failed");

    public final int code;
    public final String message;

    public AdLoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdLoadError{code=" + code + ", message=" + message + "}";
    }
}
