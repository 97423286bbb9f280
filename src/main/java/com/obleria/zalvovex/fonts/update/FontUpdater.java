/*
 * Applies a chosen font file as the system font. applyFont first asks FontApplier to apply it
 * directly. Only if that fails does it build a shell script that replaces the .ttf files in
 * StoragePaths.fontsDataDir and sets a system property, send that script in a broadcast, and clear
 * three font caches.
 */
package com.obleria.zalvovex.fonts.update;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obleria.zalvovex.fonts.apply.cache.FontCacheCleaner;
import com.obleria.zalvovex.fonts.apply.FontApplier;
import com.obleria.zalvovex.fonts.storage.StoragePaths;

import java.io.File;

/**
 * FileName : FontUpdater.java
 * Description : FontUpdater Class
 */

public class FontUpdater {


    /*************************************** Fields ***************************************/

    private Context context = null;


    /*************************************** Constructor ***************************************/

    public FontUpdater (Context context) {
        this.context = context;
    }


    /*************************************** Methods ***************************************/

    public boolean isFontdRequired () {
        // True only on API level 21 exactly, when FontApplier reports a support level of zero or
        // less, and when /system/bin/fontd exists.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && new FontApplier(context).getSupportLevel() <= 0
                && new File("/system/bin/fontd").exists();
    }

    public void applyFont (String realFontPath) {
        // Get font name
        File realFontFile = new File(realFontPath);
        String fontName =  FontApplier.toTargetFileName(realFontFile.getName());
        if (!new FontApplier(context).applyDirectly(realFontPath)) {
            Intent intent = new Intent("com.zalvovex.broadcast.UPDATE_FONTS");
            Bundle bundle = new Bundle();
            String shell = "";
            // Any path containing "Roboto-Regular", such as a file named Roboto-Regular.ttf, takes
            // this branch: existing .ttf files are removed and the property is cleared instead of
            // pointing at a copy.
            if (realFontPath.contains("Roboto-Regular")) {
                // The glob path is left unquoted so the shell expands *.ttf; the file paths in the
                // other branch are quoted with shellQuote.
                shell = "rm " +  StoragePaths.fontsDataDir + File.separator + "*.ttf;" +
                        "setprop persist.sys.zalvovex.path '';";
            } else {
                String targetPath = shellQuote(StoragePaths.fontsDataDir + File.separator + fontName);
                shell = "rm " +  StoragePaths.fontsDataDir + File.separator + "*.ttf;" +
                        "cat " + shellQuote(realFontPath) + " > " +
                        targetPath + ";" +
                        "chmod 644 " + targetPath + ";" +
                        "setprop persist.sys.zalvovex.path " +
                        targetPath + ";";
            }

            bundle.putString("zalvovex_shell", shell);
            bundle.putBoolean("zalvovex_update", true);
            intent.putExtras(bundle);
            intent.setAction("com.zalvovex.broadcast.UPDATE_FONTS");
            context.sendBroadcast(intent);
            // sendBroadcast returns without waiting for receivers, so these caches may be cleared
            // before the script has run.
            FontCacheCleaner.clearFontCache(context);
            FontCacheCleaner.clearSystemFontCache(context);
            FontCacheCleaner.clearPreviewCache(context);
        }
    }

    /**
     * Wraps a value in single quotes so the shell treats it as one literal word.
     */
    private static String shellQuote (String value) {
        // Each embedded quote becomes '\'' to close, escape and reopen the quoting; for example
        // it's becomes 'it'\''s'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

}
