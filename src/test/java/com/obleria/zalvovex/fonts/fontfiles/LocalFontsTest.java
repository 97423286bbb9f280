/*
 * Tests LocalFonts against real files under StoragePaths.externalRoot. Each test places font files
 * in the download folders, builds a fresh LocalFonts singleton and registers a listener that
 * records "finished" or "cancelled". It then calls refresh and polls until the listener has spoken
 * before reading getFonts. Every check waits through DownloadManagerTest.waitFor because the scan
 * does not finish inside the refresh call. The fonts are copies of, or hard links to, one font
 * file under /usr/share/fonts, so that file must exist on the machine running the tests.
 */
package com.obleria.zalvovex.fonts.fontfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local font list: a refresh scans the language's download folders and hands the fonts to its listeners. */
@RunWith(RobolectricTestRunner.class)
public class LocalFontsTest {

    @Test
    public void refreshListsTheDownloadedFontsByTheirOwnNames() throws Exception {
        File dir = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin");
        dir.mkdirs();
        File font = new File(dir, "DejaVuSans.ttf");
        // The folders persist between tests, so REPLACE_EXISTING lets the copy overwrite a file
        // left by an earlier run instead of throwing.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        LocalFonts fonts = newLocalFonts();
        List<String> told = listen(fonts);

        fonts.refresh();
        // waitFor returns as soon as the listener records anything, and the assertion then
        // requires that single event to be "finished" rather than "cancelled".
        DownloadManagerTest.waitFor(() -> !told.isEmpty());

        assertEquals("[finished]", told.toString());
        CloudFontFile listed = null;
        // The loop keeps the last entry whose file is the copied one, so fonts left in the
        // download folders by other tests are ignored.
        for (CloudFontFile each : fonts.getFonts()) {
            listed = font.equals(each.getFile()) ? each : listed;
        }
        assertEquals("DejaVu Sans", listed.getName());
        assertEquals("en", listed.getLocale());
    }

    @Test
    public void aRefreshRightAfterACancelListsEachFontOnce() throws Exception {
        File dir = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin/many");
        dir.mkdirs();
        // The 200 hard links give the scan enough work that the 30 ms sleep lands mid-scan. Each
        // link is deleted first because createLink throws if the path already exists from an
        // earlier run.
        for (int i = 0; i < 200; i++) {
            File link = new File(dir, "DejaVuSans" + i + ".ttf");
            link.delete();
            Files.createLink(link.toPath(), new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath());
        }
        LocalFonts fonts = newLocalFonts();
        List<String> told = listen(fonts);

        fonts.refresh();
        // Cancelling during the first scan and refreshing at once checks that results from the
        // cancelled scan don't leak in; a leak would push the count below past 200.
        Thread.sleep(30);
        fonts.cancel();
        fonts.refresh();
        DownloadManagerTest.waitFor(() -> told.contains("finished"));

        // Only entries whose parent is the "many" folder are counted, so fonts in other folders
        // don't change the expected 200.
        assertEquals(200, fonts.getFonts().stream().filter(f -> dir.equals(f.getFile().getParentFile())).count());
    }

    @Test
    public void aFontThatFailsToLoadDropsOnlyItself() throws Exception {
        File dir = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin");
        dir.mkdirs();
        File font = new File(dir, "DejaVuSans.ttf");
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Scanned after the latin folder: an empty file ends its load early.
        File broken = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin1047/Broken.ttf");
        broken.getParentFile().mkdirs();
        broken.createNewFile();
        LocalFonts fonts = newLocalFonts();
        List<String> told = listen(fonts);

        fonts.refresh();
        DownloadManagerTest.waitFor(() -> !told.isEmpty());

        assertTrue(fonts.getFonts().stream().anyMatch(f -> font.equals(f.getFile())));
    }

    private static LocalFonts newLocalFonts() throws Exception {
        // The default locale is fixed, so the results, including the "en" locale asserted above,
        // don't depend on the machine's own setting.
        Locale.setDefault(Locale.US);
        // LocalFonts is a singleton. Resetting it makes getInstance build a new one, so the test
        // doesn't get an instance that still holds fonts and listeners from an earlier test.
        DownloadManagerTest.resetSingleton(LocalFonts.class);
        return LocalFonts.getInstance(RuntimeEnvironment.getApplication());
    }

    private static List<String> listen(LocalFonts fonts) {
        // Every callback is appended in order, so a test can check both which events came and how
        // many.
        List<String> told = new ArrayList<>();
        fonts.addListener(new LocalFonts.FontScanListener() {
            @Override
            public void onFinished() {
                told.add("finished");
            }

            @Override
            public void onCancelled() {
                told.add("cancelled");
            }
        });
        return told;
    }
}
