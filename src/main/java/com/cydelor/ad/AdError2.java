package com.cydelor.ad;

/**
 * An ad error: a code and a message.
 */
public class AdError2 {
    public static final AdError2 NO_CONFIG = new AdError2(1, "No config");
    public static final AdError2 NO_FILL = new AdError2(2, "No fill");
    public static final AdError2 UNKNOWN_CHANNEL = new AdError2(3, "Unknown channel");
    public static final AdError2 INVALID_PLACEMENT_ID = new AdError2(4, "Invalid placement id");
    public static final AdError2 LOAD_FAILED = new AdError2(5, "Load failed");
    public static final AdError2 MAKE_FAILED = new AdError2(6, "Make ad failed");

    public final int code;
    public final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError2{code=" + code + ", message=" + message + "}";
    }
}
