package com.obleria.zalvovex.fonts.storage;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app keeps its files in. Everything sits under one "zalvovex" folder on external
 * storage; every directory path ends with a separator, so callers append names directly.
 */
public class StoragePaths {

    /** External storage root, e.g. "/storage/emulated/0/". */
    public static String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

    /** The app's own folder on external storage. */
    public static String zalvoVexDir = externalRoot + "zalvovex" + File.separator;

    /** Cloud fonts, one folder per font md5. */
    public static String cloudFontDir = zalvoVexDir + "cloudfont" + File.separator;

    /** Marker file written when the online font list changes, watched by the local font list. */
    public static String observerDir = zalvoVexDir + ".observer";

    /** System data folder the root font service copies the active font into. */
    public static String fontsDataDir = "/data/fonts";
}
