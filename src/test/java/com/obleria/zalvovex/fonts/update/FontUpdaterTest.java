/*
 * Checks the shell commands sent to the system font service in the
 * "com.zalvovex.broadcast.UPDATE_FONTS" broadcast. FontUpdater.applyFont quotes the font path into
 * a shell that removes the old fonts, copies the new one in, sets its mode and records its path.
 * UpgradeVersionControl.sendUpdateBroadcast builds its shell from a two-word command and an update
 * file. Each test reads the last broadcast sent.
 */
package com.obleria.zalvovex.fonts.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obleria.zalvovex.fonts.upgrade.UpgradeVersionControl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the font can't be applied directly, the system font service is asked to copy it in with root. */
@RunWith(RobolectricTestRunner.class)
public class FontUpdaterTest {

    @Test
    public void theFontServiceGetsAShellThatCopiesTheFontIn() {
        Application app = RuntimeEnvironment.getApplication();

        // A path with an apostrophe and a space exercises the quoting.
        new FontUpdater(app).applyFont("/sdcard/zalvovex/download/it's mine.otf");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals("com.zalvovex.broadcast.UPDATE_FONTS", update.getAction());
        assertTrue(update.getBooleanExtra("zalvovex_update", false));
        // Each ' in the path becomes '\'' (close the quote, an escaped quote, reopen), so the
        // shell sees one argument. The .otf file is written under /data/fonts as .ttf, after the
        // old .ttf files are removed.
        assertEquals("rm /data/fonts/*.ttf;"
                + "cat '/sdcard/zalvovex/download/it'\\''s mine.otf' > '/data/fonts/it'\\''s mine.ttf';"
                + "chmod 644 '/data/fonts/it'\\''s mine.ttf';"
                + "setprop persist.sys.zalvovex.path '/data/fonts/it'\\''s mine.ttf';",
                update.getStringExtra("zalvovex_shell"));
    }

    @Test
    public void theUpgradeShellClearsTheOldFontBeforeMovingTheNewOneIn() {
        Application app = RuntimeEnvironment.getApplication();

        // The command's two words name the font under /data/fonts to replace and the name it ends
        // up with; the second argument is the file copied in.
        UpgradeVersionControl.sendUpdateBroadcast("mv default_fonts DroidSans.ttf", "/sdcard/zalvovex/update.ttf");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The paths are not quoted here, and the double space after mv is part of the expected
        // text.
        assertEquals("rm -r /data/fonts/default_fonts;cat /sdcard/zalvovex/update.ttf > /data/fonts/default_fonts;"
                + "rm -rf /data/fonts/DroidSans.ttf;mv  /data/fonts/default_fonts /data/fonts/DroidSans.ttf;"
                + "chmod 777 /data/fonts/DroidSans.ttf;",
                sent.get(sent.size() - 1).getStringExtra("zalvovex_shell"));
    }
}
