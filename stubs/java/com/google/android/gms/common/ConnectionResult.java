package com.google.android.gms.common;

/** Stand-in for Play services' ConnectionResult. */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }
}
