package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Play services' GoogleApiAvailability: the stand-in services are in process, so always 0 (available). */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Always 0 (SUCCESS), whatever the device has.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
