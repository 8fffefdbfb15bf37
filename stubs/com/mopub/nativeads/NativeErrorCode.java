package com.mopub.nativeads;

/** Stand-in for MoPub's NativeErrorCode. */
public enum NativeErrorCode {
    INVALID_REQUEST_URL("Invalid request url.");

    private final String message;

    NativeErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
