/*
 * Robolectric test that builds the online font view inside a bare activity and follows each row's
 * sample download through the stub server. Every font in CloudRoutes gets a sample file copied
 * from DownloadManagerTest.FONT. A custom route records each requested sample name and answers
 * Pacifico's first request with 503. The test then waits for three rows and four requests, checks
 * each sample's bytes, and waits until every row's name view has a non-default typeface.
 */
package com.obleria.zalvovex.cloudfont;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;

import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.custom.OnlineFontView;
import com.obleria.zalvovex.fonts.custom.ReflectionUtil;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.CloudRoutes;
import stubserver.StubServer;

/** The online font grid downloads each font's sample through the sample queue and shows the name in it. */
@RunWith(RobolectricTestRunner.class)
public class CloudFontSamplesTest {

    @Test
    public void samplesAreDownloadedRetriedOnceAndShownInTheirFont() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> asked = new ArrayList<>();
        for (Map<String, String> font : CloudRoutes.FONTS.values()) {
            File sample = new File(server.files, "samples/" + font.get("file_name"));
            sample.getParentFile().mkdirs();
            // The same font file serves as every sample, so each downloaded sample is compared
            // with FONT's bytes.
            Files.copy(DownloadManagerTest.FONT.toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The first request for Pacifico's sample fails; the others, and its retry, are served.
        server.route("/files/samples/", (r, ex) -> {
            String name = r.path.substring("/files/samples/".length());
            asked.add(name);
            // indexOf finds the first occurrence, which equals the last index only on the first
            // request for that name, so only Pacifico's first request gets 503.
            if (name.startsWith("cf_pacifico") && asked.indexOf(name) == asked.size() - 1) {
                StubServer.reply(ex, 503, "busy");
            } else {
                StubServer.sendFile(ex, new File(server.files, "samples/" + name));
            }
            return null;
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new ReflectionUtil(activity).getOnLineView();
        activity.setContentView(view);
        AbsListView grid = ((OnlineFontView) view).getListView();

        // Four requests: one for each of the three fonts, plus Pacifico's retry.
        waitFor(() -> rows(grid).size() == 3 && asked.size() == 4);
        for (ViewHolder row : rows(grid)) {
            File sample = row.font.getSampleFile();
            // The row's sample may still be in transit, so the test waits for the file before
            // comparing bytes.
            waitFor(sample::exists);
            assertArrayEquals(Files.readAllBytes(DownloadManagerTest.FONT.toPath()), Files.readAllBytes(sample.toPath()));
        }
        // Exactly two Pacifico requests: the failed one and a single retry.
        assertEquals(2, asked.stream().filter(name -> name.startsWith("cf_pacifico")).count());
        // Once the samples are in, each name is drawn in its own font.
        waitFor(() -> {
            for (ViewHolder row : rows(grid)) {
                Typeface shown = row.wordView.getFontNameView().getTypeface();
                // A null typeface or Typeface.DEFAULT means the row still shows the fallback font.
                if (shown == null || shown == Typeface.DEFAULT) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * Only attached child views tagged with a ViewHolder that has a font are counted, so rows
     * without a font yet are skipped.
     */
    private static List<ViewHolder> rows(AbsListView grid) {
        List<ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof ViewHolder && ((ViewHolder) tag).font != null) {
                rows.add((ViewHolder) tag);
            }
        }
        return rows;
    }
}
