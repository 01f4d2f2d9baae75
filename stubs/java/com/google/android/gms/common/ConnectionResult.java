package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services' ConnectionResult, which cannot be had in this build: only the
 * status code the app compares against.
 */
public final class ConnectionResult {

    /** Play services (here: the push stand-in) can be used. */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
