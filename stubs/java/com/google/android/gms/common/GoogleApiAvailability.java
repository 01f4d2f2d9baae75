package com.google.android.gms.common;

import android.content.Context;

/**
 * STAND-IN for Google Play services' GoogleApiAvailability, which cannot be had in this build.
 * The push stand-in (com.google.android.gms.gcm, com.google.android.gms.iid) ships with the app,
 * so it is always available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always ConnectionResult.SUCCESS: the stand-in needs nothing installed on the device. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
