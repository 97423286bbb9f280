/*
 * Writes debug lines to logcat under the PluginServer tag.
 */
package com.obleria.zalvovex.fonts.plugin.server.utils;

import android.util.Log;

public class LogUtils {

    public static void log(String msg) {
        Log.d("PluginServer", msg);
    }
}
