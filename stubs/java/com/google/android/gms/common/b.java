package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Play services' availability check (obfuscated GoogleApiAvailability): the stand-in services are in process, so always 0 (available). */
public class b {
    private static final b instance = new b();

    public static b a() {
        return instance;
    }

    public int a(Context context) {
        return 0;
    }
}
