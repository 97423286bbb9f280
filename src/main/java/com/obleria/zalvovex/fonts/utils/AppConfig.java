/*
 * A lazily created singleton whose only work is passing text and a path to
 * FontFileUtil.writeTextFile; it keeps no state besides the instance.
 */
package com.obleria.zalvovex.fonts.utils;

/**
 * Writes the app's cached server answers to files.
 */
public class AppConfig {
    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Writes content to path, creating its folder; a null content writes nothing. */
    public void saveCache(String content, String path) {
        FontFileUtil.writeTextFile(content, path);
    }
}
