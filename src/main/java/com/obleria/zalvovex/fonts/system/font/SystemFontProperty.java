/*
 * Reads one persistent system property and turns null into "", so callers can compare it without a
 * null check.
 */
package com.obleria.zalvovex.fonts.system.font;

import android.os.SystemProperties;

/**
 * The system font the font service last set, as it keeps it in persist.sys.zalvovex.path.
 */
public class SystemFontProperty {

    /** The font's path, or "" when none was set. */
    public static String getCachedFontPath() {
        String path = SystemProperties.get("persist.sys.zalvovex.path");
        return path == null ? "" : path;
    }
}
