package com.inmobi.ads;

/** Stand-in for InMobi's InMobiAdRequestStatus. */
public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
