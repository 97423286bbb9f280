/*
 * Drives the emoji font screen against a local stub font server. It fakes mounted external storage
 * with free space, grants the storage permissions and makes wifi the only active network. It then
 * opens EmojiActivity with a CloudFontFile whose target file was deleted first. It clicks download
 * and polls the DownloadManager record for the target path until the download is FINISHED, then
 * compares the written bytes with the served ones.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.storage.StorageUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * An emoji font's screen (extra "tag"): opens for a font not on the device yet, as a phone's graphics do, shows its
 * size and downloads the font from the font server.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiActivityTest {
    /**
     * A font file on the host machine serves as the downloaded content, so the test needs this
     * path to exist where it runs.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadFetchesTheEmojiFontIntoItsPath() throws Exception {
        // The shadowed external storage is marked mounted before any storage path is asked for or
        // any download is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card has room for the font.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The stub server serves files from target/stub-files, and server.files is that root. The
        // served font is copied under fonts/ beneath it.
        StubServer server = StubServer.start(new File("target/stub-files"));
        File served = new File(server.files, "fonts/EmojiSans-Regular.ttf");
        served.getParentFile().mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite the copy that an earlier run left behind.
        Files.copy(new File(FONT).toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device is on wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow factory's arguments include no type name, so the field is set directly to
        // make getTypeName() report WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Earlier networks are removed, so wifi is the only network and also the active one.
        network.clearAllNetworks();
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);

        File target = new File(StorageUtil.getZalvoVexExternalPath("emoji"), "EmojiSans-Regular.ttf");
        // Deleting the target means the final byte comparison can only pass if the download really
        // wrote the file.
        target.delete();
        CloudFontFile font = new CloudFontFile();
        font.setId("301");
        font.setName("Emoji Sans");
        font.setFileName(target.getName());
        font.setLocale("emoji");
        font.setVersion("2");
        // The declared size is the served file's real length, so size checks against the finished
        // file agree.
        font.setSize(String.valueOf(served.length()));
        font.setURL("http://font-server.example/files/fonts/EmojiSans-Regular.ttf");
        font.setFile(target);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiActivity.class).putExtra("tag", font);
        // visible() attaches the window, without which isShown() below would be false even for a
        // VISIBLE button.
        EmojiActivity activity = Robolectric.buildActivity(EmojiActivity.class, intent).setup().visible().get();

        assertEquals(activity.getString(R.string.font_version) + "2",
                ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertTrue(activity.findViewById(R.id.download).isShown());

        activity.findViewById(R.id.download).performClick();
        // This polls for up to 10 seconds. Each pass runs 20 ms of main-looper work, reads the
        // record stored under the target's absolute path and stops once it is FINISHED. Between
        // passes it sleeps so that background download threads can progress.
        long end = System.currentTimeMillis() + 10000;
        DownloadInfo stored = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            stored = DownloadManager.getInstance().queryByFontPath(target.getAbsolutePath());
            if (stored != null && stored.getState() == DownloadState.FINISHED) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(DownloadState.FINISHED, stored.getState());
        // Equal byte arrays prove the file at the target path is exactly the served font.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(target.toPath()));
    }
}
