/*
 * Maps a download's state to the one-character code the pages expect. Any state not listed in the
 * switch falls to "0", the same code as a font never downloaded.
 */
package com.obleria.zalvovex.fonts.webview;

import com.obleria.zalvovex.fonts.download.DownloadInfo;

/**
 * State codes the H5 pages read: "0" not downloaded, "1" downloaded, "2" downloading, "3" paused,
 * "4" failed; callers send "5" themselves for the font in use.
 */
public class FontState {

    /**
     * info must not be null, and a null state would make the switch throw a NullPointerException.
     */
    public static String getFontState(DownloadInfo info) {
        switch (info.getState()) {
            case FINISHED:
                return "1";
            case STARTED:
                return "2";
            case STOPPED:
                return "3";
            case ERROR:
                return "4";
            default:
                return "0";
        }
    }
}
