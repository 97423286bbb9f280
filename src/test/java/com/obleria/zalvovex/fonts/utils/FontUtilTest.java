/*
 * Checks FontUtil twice: with the two properties unset it gives the defaults, and after
 * ShadowSystemProperties overrides them it gives the last path segment of each value, so
 * /data/fonts/emoji/Blob.ttf gives Blob.ttf.
 */
package com.obleria.zalvovex.fonts.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The fonts marked "in use": the file names the system properties point at, or the system defaults. */
@RunWith(RobolectricTestRunner.class)
public class FontUtilTest {

    @Test
    public void namesComeFromThePropertiesOrAreTheDefaults() {
        assertEquals("Roboto-Regular.ttf", FontUtil.getSystemFontName());
        assertEquals("NotoColorEmoji.ttf", FontUtil.getEmojiFontName());

        // The overrides hold for the rest of the test, so the defaults have to be checked before
        // them.
        ShadowSystemProperties.override("persist.sys.zalvovex.path", "/data/fonts/latin/Lobster-Regular.ttf");
        ShadowSystemProperties.override("persist.sys.lovelyemoji.path", "/data/fonts/emoji/Blob.ttf");
        assertEquals("Lobster-Regular.ttf", FontUtil.getSystemFontName());
        assertEquals("Blob.ttf", FontUtil.getEmojiFontName());
    }
}
