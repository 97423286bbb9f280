/*
 * Looks up the current system and emoji font names, with small file and drawable helpers. Before
 * API 21 the system font comes from SystemFontProperty's cached path; from API 21 on it comes from
 * the persist.sys.zalvovex.path property. Each lookup falls back to a default file name when
 * nothing usable is found.
 */
package com.obleria.zalvovex.fonts.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.obleria.zalvovex.fonts.system.font.SystemFontProperty;

import java.io.File;

public class FontUtil {
    /**
     * A BitmapDrawable hands back its own bitmap rather than a new one. A nine-patch is drawn at
     * its intrinsic size, in ARGB_8888 unless it is opaque. Any other drawable type gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Before API 21 the whole cached value is returned, not just its last segment, unless it names
     * a default or fallback font. From API 21 on only the last path segment is kept:
     * "/data/fonts/Foo.ttf" gives "Foo.ttf". A value of "/" splits into nothing and falls back to
     * Roboto-Regular.ttf.
     */
    public static String getSystemFontName() {
        String fontName = "Roboto-Regular.ttf";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String systemFontPath = SystemFontProperty.getCachedFontPath();
            if (systemFontPath.contains("default.ttf") || systemFontPath.contains("default-fallback.ttf")) {
                systemFontPath = "Roboto-Regular.ttf";
            }

            if (systemFontPath.contains("DroidSansFallback")) {
                systemFontPath = "Roboto-Regular.ttf";
            }
            if (!systemFontPath.equals("")) {
                fontName = systemFontPath;
            }
        } else {
            fontName = SystemProperties.get("persist.sys.zalvovex.path");
            if(fontName != null && !fontName.isEmpty()) {
                String[] arr = fontName.split("/");
                if(arr.length > 0) {
                    fontName = arr[arr.length -  1];
                    if (TextUtils.isEmpty(fontName)) {
                        fontName = "Roboto-Regular.ttf";
                    }
                } else {
                    fontName = "Roboto-Regular.ttf";
                }
            } else {
                fontName = "Roboto-Regular.ttf";
            }
        }
        return fontName;
    }

    /**
     * Parses its property the same way as getSystemFontName, with NotoColorEmoji.ttf as the
     * fallback.
     */
    public static String getEmojiFontName(){
        String emojiFontName = SystemProperties.get("persist.sys.lovelyemoji.path");
        if (emojiFontName != null && !emojiFontName.isEmpty()) {
            String[] items = emojiFontName.split("/");
            if (items.length > 0) {
                emojiFontName = items[items.length - 1];
                if (TextUtils.isEmpty(emojiFontName)) {
                    emojiFontName = "NotoColorEmoji.ttf";
                }
            } else {
                emojiFontName = "NotoColorEmoji.ttf";
            }
        } else {
            emojiFontName = "NotoColorEmoji.ttf";
        }
        return emojiFontName;
    }

    public static boolean fileExists(String fontPath) {
        if(fontPath == null) {
            return false;
        }
        File fontFile = new File(fontPath);
        if (fontFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns path segment 5. The leading slash makes segment 0 empty, so /a/b/c/d/Name/x gives
     * "Name"; a shorter path throws.
     */
    public static String getFontNameFromPath(File file) {
        String[] subNames = file.getAbsolutePath().split("/");
        return subNames[5];
    }
}
