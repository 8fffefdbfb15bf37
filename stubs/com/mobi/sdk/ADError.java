package com.mobi.sdk;

/** Stand-in for AltaMob's ADError. */
public class ADError {
    public final int errorCode;
    public final String error;

    ADError(int errorCode, String error) {
        this.errorCode = errorCode;
        this.error = error;
    }

    public String getMessage() {
        return error;
    }
}
