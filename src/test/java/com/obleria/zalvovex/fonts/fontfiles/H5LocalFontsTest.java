/*
 * Checks that the H5LocalFonts scan turns files in the en_US download folder into FINISHED
 * DownloadManager records. It covers a loose font named from the font file itself, and an online
 * font whose version folder holds a JSON page description beside the font. Both singletons are
 * reset first so they are built on this test's application. The manager is reset again at the end
 * to show that every record is reloaded from storage.
 */
package com.obleria.zalvovex.fonts.fontfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Environment;

import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.storage.StorageUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5LocalFontsTest {

    @Test
    public void scanImportsDownloadedFontsAsFinishedRecords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManagerTest.resetSingleton(DownloadManager.class);
        DownloadManagerTest.resetSingleton(H5LocalFonts.class);

        // A loose font and an online font's version folder (page JSON beside the font), as the
        // downloads leave them in the locale folder.
        File localeDir = new File(StorageUtil.getZalvoVexExternalPath("en_US"));
        File loose = new File(localeDir, "DejaVuSans.ttf");
        // Files.copy without REPLACE_EXISTING fails if the target exists, so both copies need
        // folders that do not already hold these files.
        Files.copy(DownloadManagerTest.FONT.toPath(), loose.toPath());
        File versionDir = new File(StorageUtil.getH5storagePath("v7"));
        Files.copy(DownloadManagerTest.FONT.toPath(), new File(versionDir, "Online.ttf").toPath());
        // The page JSON gives the record its font name and other fields, and its id v7 matches
        // both the version folder and the findByVersionId key used below.
        JSONObject json = new JSONObject().put("id", "v7").put("font_id", "f7").put("content", "c")
                .put("font_name", "Online Sans").put("file_url", "http://font-server.example/files/Online.ttf")
                .put("file_name", "Online.ttf").put("download", "3").put("code", "x").put("version", "1.0")
                .put("cover_index", "http://font-server.example/img/v7_item.png")
                .put("cover_detail", "http://font-server.example/img/v7_detail.png").put("file_size", "10")
                .put("star", "4").put("good", "5").put("comment_count", "6").put("updatelog", "");
        Files.write(new File(versionDir, "v7.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));

        boolean[] finished = {false};
        H5LocalFonts scanner = H5LocalFonts.getInstance(app);
        // The listener only sets a flag, and waitFor polls it while running the main looper, so a
        // completion posted there is seen.
        scanner.setListener(() -> finished[0] = true);
        scanner.loadFonts();
        DownloadManagerTest.waitFor(() -> finished[0]);

        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo online = manager.findByVersionId("v7");
        assertEquals("Online Sans", online.getFontName());
        assertEquals(DownloadState.FINISHED, online.getState());
        // The save path is the font file inside the version folder, not the JSON file beside it.
        assertEquals(new File(versionDir, "Online.ttf").getPath(), online.getFontSavePath());
        // The loose font is found by its path, and its name DejaVu Sans comes from the font data,
        // not from the file name DejaVuSans.ttf.
        DownloadInfo local = manager.queryByFontPath(loose.getPath());
        assertEquals("DejaVu Sans", local.getFontName());
        assertEquals(DownloadState.FINISHED, local.getState());

        // A new manager brings every stored record back into memory, not only the first.
        DownloadManagerTest.resetSingleton(DownloadManager.class);
        manager = DownloadManager.getInstance();
        assertNotNull(manager.findByFontPath(loose.getPath()));
        assertNotNull(manager.findByFontPath(online.getFontSavePath()));
    }
}
