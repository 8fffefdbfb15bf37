package com.intowow.sdk;

/** Stand-in for the Intowow SDK's CustomEventError (an error code from a mediation custom event). */
public class CustomEventError {
    private final int errorCode;

    public CustomEventError(int errorCode) { this.errorCode = errorCode; }

    public int getErrorCode() { return errorCode; }
}
