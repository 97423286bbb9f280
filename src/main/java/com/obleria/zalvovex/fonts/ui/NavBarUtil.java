/*
 * Looks up two framework resources by name in the "android" package and reads them through the
 * caller's Resources. Both methods treat a missing resource (id 0) as no bar.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * Whether the device draws an on-screen navigation bar, and its height, from the platform's
 * resources.
 */
public class NavBarUtil {

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the resource does not exist, so the id check keeps
        // getBoolean from throwing on devices that lack it.
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The height is in pixels, and it is 0 when the dimension is not defined.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
