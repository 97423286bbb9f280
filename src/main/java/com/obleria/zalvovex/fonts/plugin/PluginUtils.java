/*
 * Reads the package name from the application singleton, and returns null instead of throwing
 * while that singleton is still unset.
 */
package com.obleria.zalvovex.fonts.plugin;

import com.obleria.zalvovex.fonts.application.FontsApplication;

/**
 * The package the plugin runs as.
 */
public class PluginUtils {

    /** This app's package, or null before the application is attached. */
    public static String getAppPackageName() {
        FontsApplication app = FontsApplication.getApplication();
        return app == null ? null : app.getPackageName();
    }
}
