/*
 * Starts font-list requests and exposes fixed locale-code lists for callers that group locales by
 * script. findFonts checks its arguments on the calling thread, then runs
 * CloudFontFetcher.loadFontList on a new thread for each call. The list, or the failure, is
 * reported to the FontListCallback on that worker thread.
 */
package com.obleria.zalvovex.cloudfont;

import android.content.Context;

import com.obleria.zalvovex.fonts.utils.AppConfig;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/**
 * CloudFont Client
 * The client class to connect to CloudFont from Android app.
 *
 */
public class CloudFontLoader {

    /**
     * Region-qualified codes with an underscore, unlike the bare language codes in the other two
     * lists.
     */
    public static final String[] TRADITIONAL_CHINESE_LOCALES = {
        "zh_TW",
        "zh_HK",
    };
    public static final String[] LATIN_LOCALES = {
        "om",
        "en",
        "in",
        "ms",
        "cs",
        "de",
        "es",
        "tl", //fil
        "fr",
        "it",
        "hu",
        "nl",
        "pt",
        "ro",
        "vi",
        "tr",
        "fil",
    };
    /**
     * The six codes ru, uk, be, bg, sr and el, followed by every entry of LATIN_LOCALES in the
     * same order, 23 entries in all.
     */
    public static final String[] CYRILLIC_AND_LATIN_LOCALES = {
        "ru",
        "uk",
        "be",
        "bg", //bul
        "sr", //srp
        "el",
        "om",
        "en",
        "in",
        "ms",
        "cs",
        "de",
        "es",
        "tl", //fil
        "fr",
        "it",
        "hu",
        "nl",
        "pt",
        "ro",
        "vi",
        "tr",
        "fil",
    };
    private static CloudFontLoader instance;


    private CloudFontFetcher api = new CloudFontFetcher();
    private AppConfig configManager = AppConfig.getInstance();

    private CloudFontLoader() {

    }

    /**
     * Created on first call and reused afterwards, so every caller shares one fetcher.
     */
    public static CloudFontLoader getInstance() {
        if (instance == null) {
            instance = new CloudFontLoader();
        }
        return instance;
    }

    /**
     * Fetch a list of available fonts based on the provided parameters.
     */
    public void findFonts(final Context context, final String locale, final FontListCallback callback) {

        // Both checks throw on the caller's thread before any thread starts, so a bad locale or a
        // null callback never reaches the worker.
        checkArgument("locale", locale);
        checkCallback(callback);

        // Each call spawns a new thread, so overlapping calls run in parallel and their callbacks
        // can arrive in any order.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<CloudFontFile> fonts = api.loadFontList(context, locale);
                    // Success passes (fonts, null), with a null list if the fetcher returns one;
                    // IOException and JSONException pass (null, e). Other exceptions are not
                    // caught and end the thread without a callback.
                    callback.onFontsLoaded(fonts, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFontsLoaded(null, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFontsLoaded(null, e);
                }
            }

        });
        thread.start();
    }

    private void checkCallback(FontListCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Arguments(FontListCallback) must not be null.");
        }

        if (callback instanceof FontListCallback) {
        } else {
            throw new ClassCastException(callback.getClass().getName() + ": Class is not a FontListCallback ");
        }
    }

    private void checkArgument(String type, String value) {
        if (value == null) {
            throw new IllegalArgumentException("Arguments(" + type + ") must not be null.");
        }
        // An empty string fails separately from null, with its own message.
        if ("".equals(value)) {
            throw new IllegalArgumentException("Arguments(" + type + ") must not be \"\".");
        }
    }

}
