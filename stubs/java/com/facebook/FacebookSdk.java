package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK entry point: keeps the application context. */
public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null before sdkInitialize, where the SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
