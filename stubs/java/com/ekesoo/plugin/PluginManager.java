package com.ekesoo.plugin;

import android.content.Context;

/** Stand-in for the plugin framework the app attaches to: there are no plugins here, so init loads nothing. */
public class PluginManager {
    private static PluginManager instance;

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init() {
    }
}
