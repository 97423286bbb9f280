/*
 * Builds per-locale download folders under the app's external folder, creating them along the way.
 * It returns null when external storage is not mounted, so callers must check for null.
 */
package com.obleria.zalvovex.fonts.storage;

import android.os.Environment;

import com.obleria.zalvovex.fonts.utils.LocaleUtils;

import java.io.File;

/**
 * Download folders on external storage.
 */
public class StorageUtil {

    public static boolean sdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The download folder for sub (a locale, or locale/versionId), created when missing, without a
     * trailing separator: "&lt;external&gt;/zalvovex/download/fonts/&lt;sub&gt;". Null when external
     * storage is not mounted.
     */
    public static String getZalvoVexExternalPath(String sub) {
        if (!sdCardExist()) {
            return null;
        }
        File dir = new File(StoragePaths.zalvoVexDir + "download" + File.separator + "fonts" + File.separator + sub);
        // The result of mkdirs is ignored; an existing folder and a failed create both return the
        // path.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The folder of an online (H5) font's version for the current locale, where its page JSON is
     * kept beside the downloaded font.
     */
    public static String getH5storagePath(String versionId) {
        // Example: language zh, country CN and versionId 12 give
        // .../zalvovex/download/fonts/zh_CN/12.
        return getZalvoVexExternalPath(LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry()
                + File.separator + versionId);
    }
}
