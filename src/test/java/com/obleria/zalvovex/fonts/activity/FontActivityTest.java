/*
 * Opens FontActivity the way FontLocalView does, with a CloudFontFile under "tag" plus
 * "view_position" and "ColorId". The first test uses a font whose file exists. It expects the
 * title, a size in megabytes, the preview text in a palette colour, a visible use button and a
 * hidden download layout. The second test sends no font and expects the screen to finish during
 * create.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.lorreto.FontCacheManager;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.ui.WordTextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** A cloud font's detail screen, opened as FontLocalView opens it ("tag", "view_position", "ColorId"). */
@RunWith(RobolectricTestRunner.class)
public class FontActivityTest {
    /**
     * A host system font file stands in as the font's content, so the test needs this path to
     * exist.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void showsTheFontInItsPaletteColourWithItsSizeAndUseButton() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CloudSans-Regular.ttf");
        Files.copy(new File(FONT).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        CloudFontFile font = new CloudFontFile();
        font.setId("101");
        font.setName("Cloud Sans");
        font.setFileName(file.getName());
        font.setLocale("latin");
        font.setVersion("3");
        // 1572864 bytes is 1.5 × 1048576, which the screen is expected to show as "1.50MB" with
        // two decimals.
        font.setSize("1572864");
        font.setURL("http://font-server.example/files/fonts/" + file.getName());
        // The file exists, which is why the use button is expected instead of the download
        // controls.
        font.setFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontActivity.class)
                .putExtra("tag", font).putExtra("view_position", 11).putExtra("ColorId", 11);

        FontActivity activity = Robolectric.buildActivity(FontActivity.class, intent).setup().get();

        assertEquals("Cloud Sans", ((TextView) activity.findViewById(R.id.lorreto_font_title)).getText().toString());
        assertEquals(activity.getString(R.string.font_size) + "1.50MB",
                ((TextView) activity.findViewById(R.id.size)).getText().toString());
        TextView word = ((WordTextView) activity.findViewById(R.id.word_text_layout)).getWordTextView().get(0);
        // Colour id 11 is expected to wrap over an eight-entry cycle: 11 % 8 = 3, so the expected
        // colour is accentColors[3].
        assertEquals(FontCacheManager.accentColors[11 % 8], word.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.use).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.download_layout).getVisibility());
    }

    @Test
    public void withoutAFontTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontActivity.class);
        // A screen that finishes in onCreate goes straight on to onDestroy.
        ActivityController<FontActivity> controller = Robolectric.buildActivity(FontActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        // destroy() runs the onDestroy that Android would follow with, checking it copes with a
        // screen that never loaded a font.
        controller.destroy();
    }
}
