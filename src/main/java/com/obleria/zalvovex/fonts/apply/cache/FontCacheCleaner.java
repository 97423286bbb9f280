/*
 * Each public method names one folder under the cache directory and empties it by recursive
 * deletion, leaving the folder itself in place.
 */
package com.obleria.zalvovex.fonts.apply.cache;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app keeps of the previous system font once a new one is set: rendered font
 * files, the system font copies and the preview images in the app's cache folder.
 */
public class FontCacheCleaner {

    public static void clearFontCache(Context context) {
        deleteChildren(new File(context.getCacheDir(), "fonts"));
    }

    public static void clearSystemFontCache(Context context) {
        deleteChildren(new File(context.getCacheDir(), "system_fonts"));
    }

    public static void clearPreviewCache(Context context) {
        deleteChildren(new File(context.getCacheDir(), "preview"));
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        // A missing folder or a plain file gives null, which ends the recursion; files are removed
        // by the caller's loop.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first because File.delete fails on a folder that is not empty; failed
            // deletes are ignored.
            deleteChildren(child);
            child.delete();
        }
    }
}
