/*
 * Process-wide singleton that answers whether the defcontainer font service is installed, by
 * delegating to ServiceEnvironment on every call.
 */
package com.obleria.zalvovex.fonts.service;

import android.content.Context;

/**
 * Tells the font screens whether the system font service is there to switch fonts with.
 */
public class FontServiceHelper {

    private static FontServiceHelper instance;

    private final Context context;

    private FontServiceHelper(Context context) {
        // The first caller's context fixes the instance; contexts passed to later getInstance
        // calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized FontServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FontServiceHelper(context);
        }
        return instance;
    }

    public boolean isAvailable() {
        return ServiceEnvironment.getInstance(context).isDefContainerAvailable();
    }
}
