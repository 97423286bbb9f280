package com.facebook.appevents;

import android.app.Application;

/** Stand-in for the Facebook SDK's AppEventsLogger: app activation goes nowhere. */
public class AppEventsLogger {
    /**
     * Logs nothing, unlike the SDK.
     */
    public static void activateApp(Application application) {
    }
}
