/*
 * Delivers a list of cloud font files together with any error from loading them.
 */
package com.obleria.zalvovex.cloudfont;

import java.util.List;

public interface FontListCallback {
    void onFontsLoaded(List<CloudFontFile> fontFileList, Exception error);
}
