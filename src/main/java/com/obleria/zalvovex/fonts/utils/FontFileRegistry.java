/*
 * Keeps a process-wide list of .ttf file names found under /system/fonts/free and matches cloud
 * font entries against it. scanSystemFonts picks directories from the language and the catalog
 * categories, then fills the list through collectFontFiles. findLocalFont returns null until a
 * scan has added names. The list only grows, so a repeated scan appends the same names again.
 */
package com.obleria.zalvovex.fonts.utils;

import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.cloudfont.CloudFontFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FontFileRegistry {
    /**
     * Holds bare file names only; the directory each was found in is not kept.
     */
    private List<String> fontFileNames;
    private static FontFileRegistry instance = null;

    public FontFileRegistry() {
        fontFileNames = new ArrayList<>();
    }

    /**
     * Created lazily on first call. The constructor is public, so separately built instances keep
     * their own lists.
     */
    public static FontFileRegistry getInstance() {
        if (null == instance) {
            instance = new FontFileRegistry();
        }
        return instance;
    }

    /**
     * Returns the shared list itself. For the "zh" category the country decides the folder:
     * country CN gives /system/fonts/free/zh, and TW gives /system/fonts/free/zh_TW.
     */
    public List<String> scanSystemFonts() {
        String locale = Locale.getDefault().getLanguage();
        String[] categories = CloudFontCatalog.getCategories(locale);

        String[] fontDirs = null;

        // When the catalog has no categories for the language, only the plain language folder is
        // scanned.
        if (categories == null) {
            fontDirs = new String[]{"/system/fonts/free/" + locale};
        } else {
            fontDirs = new String[categories.length];
            for (int i = 0; i < categories.length; i++) {
                switch (categories[i]) {
                    case "zh":
                        String country = Locale.getDefault().getCountry();
                        if (Locale.CHINA.getCountry().equals(country)) {
                            fontDirs[i] = "/system/fonts/free/" + locale;
                        } else {
                            fontDirs[i] = "/system/fonts/free/" + locale + "_" + country;
                        }
                        break;
                    case "latin":
                        fontDirs[i] = "/system/fonts/free/latin";
                        break;
                    case "latin1047":
                        fontDirs[i] = "/system/fonts/free/latin1047";
                        break;
                    default:
                        fontDirs[i] = "/system/fonts/free/" + locale;
                }

            }
        }

        for (String path : fontDirs) {
            collectFontFiles(new File(path));
        }
        return fontFileNames;
    }


    /**
     * Recurses into subdirectories. A non-directory, or one whose listing fails, adds nothing. The
     * ".ttf" suffix test is case-sensitive.
     */
    public void collectFontFiles(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    collectFontFiles(file);
                } else {
                    String fileName = file.getName();
                    if (fileName.endsWith(".ttf")) {
                        fontFileNames.add(file.getName());
                    }
                }
            }
        }
    }

    /**
     * Takes a base name and an optional alternate from the cloud file name and returns the last
     * listed font that contains either one. For "cn_Foo-Bold-Bar.ttf" the name is "Foo" (the text
     * after the first underscore) and the alternate is "Bar". The returned path always uses the
     * cloud file's locale folder, whichever folder the match came from. Roboto-Regular names and
     * an empty list give null.
     */
    public File findLocalFont(CloudFontFile file) {
        if (fontFileNames == null || fontFileNames.size() == 0) {
            return null;
        }

        File localFontFile = null;
        String fontFileName = file.getFileName();
        if (fontFileName.contains("Roboto-Regular")) {
            return null;
        }
        String name = null;
        if (fontFileName.contains("-")) {
            name = fontFileName.split("-")[0];
        } else if (fontFileName.contains(".")) {
            name = fontFileName.substring(0,
                    file.getFileName().indexOf("."));
        }

        if (name.contains("_")) {
            name = name.substring(name.indexOf("_") + 1, name.length());
        }

        String altName = null;
        if (file.getFileName().contains("-")
                && file.getFileName().split("-").length > 2) {
            altName = file.getFileName().split("-")[2];

            // Without a dot in the third segment the search is skipped: "A-B-C-D.ttf" gives "C"
            // and returns null.
            if (altName.contains(".")) {
                altName = altName.substring(0, altName.indexOf("."));

                for (String fontName : fontFileNames) {
                    if (fontName.contains(name) || fontName.contains(altName)) {
                        localFontFile = new File("/system/fonts/free/" + file.getLocale() + "/" + fontName);
                    }
                }
            }
        } else {
            for (String fontName : fontFileNames) {
                if (fontName.contains(name)) {
                    localFontFile = new File("/system/fonts/free/" + file.getLocale() + "/" + fontName);
                }
            }
        }

        return localFontFile;
    }

    /**
     * Takes the text before the first hyphen, then its last underscore slice:
     * "cn_zh_Foo-Regular.ttf" gives "Foo". A name without a hyphen is returned whole, extension
     * included. Null or empty gives null, and Roboto-Regular gives "default".
     */
    public static String getFontFamilyName(String fontFileName) {
        String fontFamilyName = null;

        if (fontFileName != null && fontFileName.length() > 0) {
            if (fontFileName.contains("Roboto-Regular")) {
                fontFamilyName = "default";
            } else {
                if (fontFileName.contains("-")) {
                    fontFamilyName = fontFileName.split("-")[0];
                    if (fontFamilyName.contains("_")) {
                        String[] slices = fontFamilyName.split("_");
                        int sliceNumber = 0;
                        if (slices.length > sliceNumber) {
                            sliceNumber = slices.length - 1;
                        }
                        fontFamilyName = slices[sliceNumber];
                    }
                } else {
                    fontFamilyName = fontFileName;
                }
            }
        }

        return fontFamilyName;
    }
}
