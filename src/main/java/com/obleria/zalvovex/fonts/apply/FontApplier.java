/*
 * Picks how a font file gets applied on each call: the fontd route when FontUpdater says it is
 * required, otherwise the font service, otherwise a root copy on a background thread. Support is
 * detected again through FontsManager on every call, so nothing is cached between calls.
 */
package com.obleria.zalvovex.fonts.apply;

import android.content.Context;
import android.util.Log;

import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.update.FontUpdater;
import com.obleria.zalvovex.fonts.utils.FontInstaller;

/**
 * Applies a TTF as the system font by the route the device has: the font service
 * ({@link FontsManager}), the fontd broadcast ({@link FontUpdater}), or the root copy of
 * {@link FontInstaller}, which reports to the handler set on it.
 */
public class FontApplier {

    private final Context context;

    public FontApplier(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Above 0 when a font service is there: its native or defcontainer version. */
    public int getSupportLevel() {
        return FontsManager.getInstance(context).detectNativeType();
    }

    /** Hands the font to the font service; false when the device has none. */
    public boolean applyDirectly(String fontPath) {
        if (getSupportLevel() <= 0) {
            return false;
        }
        // A useFont result above 0 counts as success; 0 or below makes applyFont fall through to
        // the root copy.
        return FontsManager.getInstance(context).useFont(fontPath) > 0;
    }

    public void applyFont(final String fontPath) {
        FontUpdater updater = new FontUpdater(context);
        if (updater.isFontdRequired()) {
            updater.applyFont(fontPath);
        } else if (!applyDirectly(fontPath)) {
            // The root copy runs on a new thread, so applyFont returns before it ends. Only
            // RuntimeExceptions are caught and logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FontInstaller.getInstance(context).applyOtherFonts(fontPath);
                    } catch (RuntimeException e) {
                        Log.e("FontApplier", "root copy of " + fontPath, e);
                    }
                }
            }).start();
        }
    }

    /** The name the font takes in the system font folder: its own name with a ".ttf" ending. */
    public static String toTargetFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only a dot after the first character counts: "Roboto.otf" gives "Roboto.ttf", ".hidden"
        // gives ".hidden.ttf" and "noext" gives "noext.ttf".
        return (dot > 0 ? fileName.substring(0, dot) : fileName) + ".ttf";
    }
}
