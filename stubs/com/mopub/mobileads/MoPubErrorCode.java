package com.mopub.mobileads;

/** Stand-in for MoPub's MoPubErrorCode. */
public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID("Unable to find ad unit id.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
