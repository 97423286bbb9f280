/*
 * Reads facts about the device's default Locale: its language code, its country code and whether
 * text runs right to left. Each call reads the default anew, so a later locale change shows up on
 * the next call.
 */
package com.obleria.zalvovex.fonts.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleUtils {

    private static final String[] languagesFirst = new String[] {
            "om",
            "en",
            "in",
            "ms",
            "cs",
            "de",
            "es",
            "tl",
            "fr",
            "it",
            "hu",
            "nl",
            "pt",
            "ro",
            "vi",
            "tr",
            "fil"
    };

    /**
     * The six codes at the front are followed by all 17 entries of languagesFirst, in the same
     * order.
     */
    private static final String[] languagesSecond = new String[] {
            "ru",
            "uk",
            "be",
            "bg",
            "sr",
            "el",
            "om",
            "en",
            "in",
            "ms",
            "cs",
            "de",
            "es",
            "tl",
            "fr",
            "it",
            "hu",
            "nl",
            "pt",
            "ro",
            "vi",
            "tr",
            "fil"
    };

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        // May be an empty string when the locale has no region.
        return Locale.getDefault().getCountry();
    }

    /**
     * Returns false on every device below API 17, whatever the locale. From API 17 on, it is true
     * only when the locale lays out right to left.
     */
    public static boolean isRightToLeft() {
        Locale locale = Locale.getDefault();
        // The version check comes first so the short-circuit keeps getLayoutDirectionFromLocale,
        // added in API 17, from being called on older devices.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

}
