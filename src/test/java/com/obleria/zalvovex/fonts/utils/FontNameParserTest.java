/*
 * Checks FontNameParser on a font at a fixed path on the test machine: its full name and version
 * are read, and a later load of a six-byte file that is not a font leaves both names null instead
 * of keeping the earlier ones.
 */
package com.obleria.zalvovex.fonts.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FontNameParserTest {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void readsNameAndVersionOfATrueTypeFont() throws Exception {
        FontNameParser parser = new FontNameParser();
        parser.load(FONT);
        assertEquals("DejaVu Sans", parser.getFullName());
        assertEquals("2.37", parser.getVersion());
    }

    @Test
    public void anotherFileLeavesNoNamesOfThePreviousFont() throws Exception {
        File notAFont = File.createTempFile("notafont", ".ttf");
        Files.write(notAFont.toPath(), new byte[] {0, 2, 0, 0, 0, 0});
        FontNameParser parser = new FontNameParser();
        // The real font is loaded first so that the second load has names to clear.
        parser.load(FONT);
        parser.load(notAFont.getPath());
        assertNull(parser.getFullName());
        assertNull(parser.getVersion());
    }
}
