package com.obleria.zalvovex.fonts.activity;

import static com.obleria.zalvovex.fonts.download.DownloadManager2Test.waitFor;
import static org.junit.Assert.assertFalse;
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
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager2;
import com.obleria.zalvovex.fonts.download.DownloadManager2Test;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.fragment.H5LocalFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

/** The online font page hears that a font was used, and a font deleted there refreshes the local fonts list. */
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
        assertTrue(receivers.contains(online.downloadReceiver));
    }

    @Test
    public void fontDeletedOnTheOnlinePageRefreshesTheLocalList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        File dir = new File(server.files, "online");
        dir.mkdirs();
        Files.copy(DownloadManager2Test.FONT.toPath(), new File(dir, "ol_dejavu-7.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager2Test.resetSingleton(DownloadManager2.class);
        H5LocalMainActivity local = Robolectric.buildActivity(H5LocalMainActivity.class).setup().get();
        H5OnlineFontActivity online = openOnline(app);
        H5OnlineFontActivity page = (H5OnlineFontActivity) shadowOf((WebView) online.findViewById(R.id.wb_detail))
                .getJavascriptInterface("UseFontActivity");

        // The page downloads the font, then the user deletes it there.
        JSONObject font = new JSONObject().put("id", "7").put("font_id", "f7").put("content", "").put("font_name", "DejaVu")
                .put("file_url", "http://font-server.example/files/online/ol_dejavu-7.ttf").put("apk_url", "")
                .put("file_name", "ol_dejavu-7.ttf").put("download", "0").put("code", "7").put("version", "1")
                .put("cover_index", "").put("cover_detail", "").put("file_size", String.valueOf(DownloadManager2Test.FONT.length()))
                .put("star", "5").put("good", "0").put("comment_count", "0").put("updatelog", "");
        page.download(font.toString());
        waitFor(() -> {
            DownloadInfo info = DownloadManager2.getInstance().findByVersionId("7");
            return info != null && info.getState() == DownloadState.FINISHED;
        });
        page.getFont("7");
        File saved = new File(DownloadManager2.getInstance().findByVersionId("7").getFontPath());
        assertTrue(saved.isFile());
        page.deleteFont();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(saved.exists());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        H5LocalFragment list = (H5LocalFragment) local.getSupportFragmentManager().findFragmentByTag("local_fonts");
        Field receiver = H5LocalFragment.class.getDeclaredField("refreshReceiver");
        receiver.setAccessible(true);
        assertTrue(last.getAction(), shadowOf(app).getReceiversForIntent(last).contains(receiver.get(list)));
    }
}
