/*
 * Reads the application's meta-data bundle from the PackageManager on every call, with no caching,
 * and returns the caller's default when the bundle or the key is missing.
 */
package com.zalvovex.rgsdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings of the update SDK, read from the app's manifest meta-data.
 */
public class SdkConfig {
    public static boolean getBoolean(Context context, String key, boolean def) {
        Bundle metas = getMetaData(context);
        // Bundle.getBoolean also returns def when the key holds another type, so a value stored as
        // a string reads as the default.
        return metas == null ? def : metas.getBoolean(key, def);
    }

    public static int getInt(Context context, String key, int def) {
        Bundle metas = getMetaData(context);
        // As with getBoolean, a value stored as another type, such as a float, gives def.
        return metas == null ? def : metas.getInt(key, def);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appinfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and the getters treat that like a
            // missing key.
            return appinfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException also makes the getters fall back to their defaults.
            return null;
        }
    }
}
