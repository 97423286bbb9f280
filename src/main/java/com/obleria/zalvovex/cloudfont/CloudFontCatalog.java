/*
 * Keeps process-wide static settings for the CloudFont client and hands sample downloads to the
 * download manager. init stores the application context and key, and it also stores the app's
 * package name unless setPackageName already set one. Most helpers read that context, so init must
 * run before getInstallationId, getApkVersion, the preference helpers and anything that calls
 * them. The locale getters read the default locale on every call, so a locale change shows up at
 * once. dispatch and downloadSample only queue requests; the downloads happen on the dispatcher
 * thread, and results go to the listener.
 */
package com.obleria.zalvovex.cloudfont;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.storage.StoragePaths;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * CloudFont catalogue: the key, package and channel the font server is asked with, the device
 * locale, the font folders and the sample downloads.
 */
public class CloudFontCatalog {

    /** Stats are uploaded at most once in this period. */
    private static final long UPLOAD_PERIOD = 24 * 60 * 60 * 1000L;

    /**
     * init stores the application context here rather than the context passed in, so the static
     * field does not hold on to a shorter-lived context.
     */
    public static Context appContext;
    /** Fonts kept by md5, e.g. "<fontDir><md5>/<file>". Ends with a separator. */
    public static String fontDir = StoragePaths.cloudFontDir;
    /** Fonts kept by locale, e.g. "<localeFontDir><locale>/<file>". Ends with a separator. */
    public static String localeFontDir = StoragePaths.zalvoVexDir + "download/fonts/";

    private static String packageSecret;
    private static String packageName;
    /**
     * Stays empty until setChannel is called.
     */
    private static String channel = "";
    private static int fontsType;

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext();
        packageSecret = key;
        // A name set earlier through setPackageName is kept; init fills in the app's own package
        // only when no name was set.
        if (packageName == null) {
            packageName = appContext.getPackageName();
        }
    }

    /** The kind of fonts the server lists (4: ttf and apk fonts). */
    public static void setFontsType(int type) {
        fontsType = type;
    }

    public static int getFontsType() {
        return fontsType;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getPackageSecret() {
        return packageSecret;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean hasCountry() {
        return getCountry().length() > 0;
    }

    /**
     * The font folders a language reads: "latin" and "latin1047" for Latin-script languages,
     * "latin1047" and the language for Cyrillic and Greek, "zh" for Chinese; null for any other.
     */
    public static String[] getCategories(String language) {
        // A language found in both lists is treated as Latin, because the Latin list is checked
        // first.
        List<String> latin = Arrays.asList(CloudFontLoader.LATIN_LOCALES);
        List<String> cyrillicAndLatin = Arrays.asList(CloudFontLoader.CYRILLIC_AND_LATIN_LOCALES);
        if (latin.contains(language)) {
            return new String[]{"latin", "latin1047"};
        } else if (cyrillicAndLatin.contains(language)) {
            // The language code itself names the second folder.
            return new String[]{"latin1047", language};
        } else if ("zh".equals(language)) {
            return new String[]{"zh"};
        }
        // Callers must handle null for any language outside the three groups.
        return null;
    }

    public static String getInstallationId() {
        return InstallationManager.getInstance(appContext).getInstallationId();
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getApkVersion() {
        try {
            // Flag 0 asks for basic package info only. NameNotFoundException gives an empty
            // version instead of an exception.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the "cloudfont" file to this app, and saveLong and shouldSkipUpload
        // share that file.
        return appContext.getSharedPreferences("cloudfont", Context.MODE_PRIVATE);
    }

    public static void saveLong(String key, long value) {
        // apply writes asynchronously: the value is visible in memory at once but may reach disk
        // later.
        prefs().edit().putLong(key, value).apply();
    }

    /** True while the last stats upload is less than a day old. */
    public static boolean shouldSkipUpload() {
        // This check sees only a time that saveLong stored under "cloudfont_upload_time". With
        // nothing stored, the default 0 makes the difference huge, so the first upload is not
        // skipped. An upload 23 hours ago gives 82,800,000 ms, which is below 86,400,000, so it
        // skips.
        long last = prefs().getLong("cloudfont_upload_time", 0);
        return System.currentTimeMillis() - last < UPLOAD_PERIOD;
    }

    /** Queues the sample download of each font whose sample file is missing. */
    public static void dispatch(List<CloudFontFile> fonts, DownloadListener listener) {
        for (int i = 0; i < fonts.size(); i++) {
            CloudFontFile font = fonts.get(i);
            // Fonts whose sample file is null or already on disk are skipped. The index i passed
            // along is the font's position in the whole list, not its position among the queued
            // ones.
            if (font.getSampleFile() != null && !font.getSampleFile().exists()) {
                DownloadManager.getInstance().enqueue(
                        new DownloadRequest(font.getSampleURL(), font.getSampleFile(), i, listener));
            }
        }
    }

    public static void downloadSample(CloudFontFile font, DownloadListener listener) {
        // Unlike dispatch, this queues the download even when the sample file already exists, and
        // always with index 0.
        DownloadManager.getInstance().enqueue(
                new DownloadRequest(font.getSampleURL(), font.getSampleFile(), 0, listener));
    }
}
