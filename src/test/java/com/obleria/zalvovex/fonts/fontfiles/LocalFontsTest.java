package com.obleria.zalvovex.fonts.fontfiles;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.download.DownloadManager2Test;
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
        Locale.setDefault(Locale.US);
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin");
        dir.mkdirs();
        File font = new File(dir, "DejaVuSans.ttf");
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        DownloadManager2Test.resetSingleton(LocalFonts.class);
        LocalFonts fonts = LocalFonts.getInstance(app);
        final List<String> told = new ArrayList<>();
        fonts.addListener(new LocalFonts.FontScanListener() {
            @Override
            public void onFinished() {
                told.add("finished");
            }

            @Override
            public void onCancelled3() {
                told.add("cancelled");
            }
        });

        fonts.refresh();
        DownloadManager2Test.waitFor(() -> !told.isEmpty());

        assertEquals("[finished]", told.toString());
        CloudFontFile listed = null;
        for (CloudFontFile each : fonts.getFonts()) {
            listed = font.equals(each.getFile()) ? each : listed;
        }
        assertEquals("DejaVu Sans", listed.getName());
        assertEquals("en", listed.getLocale());
    }
}
