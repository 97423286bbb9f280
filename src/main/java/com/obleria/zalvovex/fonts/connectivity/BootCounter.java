/*
 * A singleton over the application context that keeps named integer counters in the preferences,
 * adding one on each call.
 */
package com.obleria.zalvovex.fonts.connectivity;

import android.content.Context;

import com.obleria.zalvovex.fonts.utils.PrefsUtil;

/**
 * Counts device boots in the preferences.
 */
public class BootCounter {
    private static BootCounter instance;

    private final Context context;

    private BootCounter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BootCounter getInstance(Context context) {
        if (instance == null) {
            instance = new BootCounter(context);
        }
        return instance;
    }

    /** Adds one to the counter named key, or to "boot_times" when key is null. */
    public void incrementBootTimes(String key) {
        String name = key == null ? "boot_times" : key;
        // A counter that was never stored reads as 0, so the first call stores 1.
        PrefsUtil.putInt(context, name, PrefsUtil.getIntWithDefault(context, name, 0) + 1);
    }
}
