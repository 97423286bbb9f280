/*
 * Connects H5OnlineFontActivity to the broadcasts and shared download records it relies on. One
 * test checks that the activity's downloadReceiver is registered for the "use font success"
 * action. The other downloads two fonts through the page bridge, deletes one through the
 * confirmation dialog, and follows that deletion into DownloadManager's records, the files on
 * disk, the list shown by H5LocalMainActivity, and a rescan by H5LocalFonts. Both singletons are
 * reset first so that records left by other tests cannot show up.
 */
package com.obleria.zalvovex.fonts.activity;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.adapter.DownloadGridAdapter;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.fontfiles.H5LocalFonts;
import com.obleria.zalvovex.fonts.fragment.H5LocalFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** The online font page hears that a font was used, and a font deleted there is gone from the local fonts list, its files and its record. */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreenBroadcastsTest {

    private static H5OnlineFontActivity openOnline(Application app) {
        Intent intent = new Intent(app, H5OnlineFontActivity.class).putExtra("url", "https://h5.fonts.example/fontapp/publish/detail?id=7");
        return Robolectric.buildActivity(H5OnlineFontActivity.class, intent).setup().get();
    }

    @Test
    public void fontUseSuccessReachesTheOnlinePage() {
        Application app = RuntimeEnvironment.getApplication();
        H5OnlineFontActivity online = openOnline(app);

        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent("com.bravetix.lovely.usefontsuccess"));
        // contains compares by equality, so the registered receiver must be the activity's own
        // downloadReceiver field.
        assertTrue(receivers.contains(online.downloadReceiver));
    }

    /**
     * Builds the JSON the page passes to download. For id "7" this is font_id "f7", file
     * ol_dejavu-7.ttf under /files/online/, and code "7". file_size is the length of
     * DownloadManagerTest.FONT, matching the bytes of each copied file.
     */
    private static JSONObject font(String id) throws Exception {
        return new JSONObject().put("id", id).put("font_id", "f" + id).put("content", "").put("font_name", "DejaVu")
                .put("file_url", "http://font-server.example/files/online/ol_dejavu-" + id + ".ttf").put("apk_url", "")
                .put("file_name", "ol_dejavu-" + id + ".ttf").put("download", "0").put("code", id).put("version", "1")
                .put("cover_index", "").put("cover_detail", "").put("file_size", String.valueOf(DownloadManagerTest.FONT.length()))
                .put("star", "5").put("good", "0").put("comment_count", "0").put("updatelog", "");
    }

    private static List<String> listedVersionIds(H5LocalMainActivity local) throws Exception {
        // Finds the local list fragment by the tag "local_fonts" and reads its private adapter by
        // reflection. The ids are returned in the order the list shows them.
        H5LocalFragment list = (H5LocalFragment) local.getSupportFragmentManager().findFragmentByTag("local_fonts");
        Field field = H5LocalFragment.class.getDeclaredField("adapter");
        field.setAccessible(true);
        DownloadGridAdapter adapter = (DownloadGridAdapter) field.get(list);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((DownloadInfo) adapter.getItem(i)).getVersionId());
        }
        return ids;
    }

    @Test
    public void fontDeletedOnTheOnlinePageIsGoneFromTheLocalList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        // The font files are copied into the online folder under server.files, the path that
        // file_url in font() names.
        File dir = new File(server.files, "online");
        dir.mkdirs();
        for (String id : new String[]{"7", "8"}) {
            Files.copy(DownloadManagerTest.FONT.toPath(), new File(dir, "ol_dejavu-" + id + ".ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // External storage is reported mounted and read/write permission granted before any
        // activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManagerTest.resetSingleton(DownloadManager.class);
        DownloadManagerTest.resetSingleton(H5LocalFonts.class);
        // The local list is opened before the deletion, so its update has to reach a screen that
        // is already running.
        H5LocalMainActivity local = Robolectric.buildActivity(H5LocalMainActivity.class).setup().get();
        H5OnlineFontActivity online = openOnline(app);
        H5OnlineFontActivity page = (H5OnlineFontActivity) shadowOf((WebView) online.findViewById(R.id.wb_detail))
                .getJavascriptInterface("UseFontActivity");

        // The page downloads fonts 7 and 8, then the user deletes 7 there: Cancel first, then OK.
        page.download(font("7").toString());
        shadowOf(Looper.getMainLooper()).idle();
        page.download(font("8").toString());
        // waitFor polls until both downloads have records in FINISHED state.
        waitFor(() -> {
            DownloadInfo a = DownloadManager.getInstance().findByVersionId("7");
            DownloadInfo b = DownloadManager.getInstance().findByVersionId("8");
            return a != null && a.getState() == DownloadState.FINISHED && b != null && b.getState() == DownloadState.FINISHED;
        });
        File saved = new File(DownloadManager.getInstance().findByVersionId("7").getFontPath());
        File kept = new File(DownloadManager.getInstance().findByVersionId("8").getFontPath());
        // Each download leaves a "<versionId>.json" file beside the font, here 7.json. It can
        // appear after the record finishes, so it gets its own wait.
        File json = new File(saved.getParentFile(), "7.json");
        waitFor(json::isFile);
        // Selects font 7 as the current font before deleteFont is asked for.
        page.getFont("7");
        page.deleteFont();
        // Cancel must leave the file in place, and the font stays at state "1" for a finished
        // download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(saved.isFile());
        assertEquals("1", new JSONObject(page.getFont("7")).getString("state"));

        // A second deleteFont raises a fresh dialog. OK this time removes the font.
        page.deleteFont();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // OK removes the font file and its JSON file and drops the state to "0". Font 8's file is
        // untouched, and the local list shows only "8".
        assertFalse(saved.exists());
        assertFalse(json.exists());
        assertTrue(kept.isFile());
        assertEquals("0", new JSONObject(page.getFont("7")).getString("state"));
        assertEquals(Arrays.asList("8"), listedVersionIds(local));

        // A rescan of the download folders does not bring the deleted font back.
        boolean[] finished = {false};
        // The listener writes into a one-element array because a lambda may only capture
        // effectively final locals.
        H5LocalFonts scanner = H5LocalFonts.getInstance(app);
        scanner.setListener(() -> finished[0] = true);
        scanner.loadFonts();
        waitFor(() -> finished[0]);
        // After the rescan there is still no record for 7, while 8 keeps state "1".
        assertNull(DownloadManager.getInstance().findByVersionId("7"));
        assertEquals("1", new JSONObject(page.getFont("8")).getString("state"));
    }
}
