/*
 * Drives H5OnlineFontActivity through the same entry points a loaded page uses: the WebView's last
 * loaded URL, its WebViewClient's shouldOverrideUrlLoading, and the object registered as the
 * JavaScript interface "UseFontActivity". The cast shows that this object is the activity itself.
 * Each test builds a fresh activity with open and then calls bridge methods such as getFont and
 * deleteFont directly. The delete test relies on call order: deleteFont prompts only after getFont
 * has named a font that has a saved DownloadManager record.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The online font page (opened with extra "url") loads that page and answers its bridge about a font's state. */
@RunWith(RobolectricTestRunner.class)
public class H5OnlineFontActivityTest {

    /**
     * Uses setup() so the activity has run through create, start and resume, and its page load has
     * already been issued before the helper returns.
     */
    private static H5OnlineFontActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5OnlineFontActivity.class)
                .putExtra("url", url);
        return Robolectric.buildActivity(H5OnlineFontActivity.class, intent).setup().get();
    }

    @Test
    public void loadsItsPageAndReportsAFontNotDownloaded() throws Exception {
        String url = "https://h5.fonts.example/fontapp/publish/detail?id=101";
        H5OnlineFontActivity activity = open(url);

        WebView page = activity.findViewById(R.id.wb_detail);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // Casting the interface to H5OnlineFontActivity works only because the activity registers
        // itself as the bridge.
        H5OnlineFontActivity bridge = (H5OnlineFontActivity) shadowOf(page).getJavascriptInterface("UseFontActivity");
        // getFont returns JSON text that echoes the asked versionId with a state. A version that
        // has no record comes back as state "0".
        JSONObject state = new JSONObject(bridge.getFont("no-such-version"));
        assertEquals("no-such-version", state.getString("versionId"));
        assertEquals("0", state.getString("state"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserNotInThePage() {
        H5OnlineFontActivity activity = open("https://h5.fonts.example/fontapp/publish/detail?id=101");
        WebView page = activity.findViewById(R.id.wb_detail);
        String comments = "https://h5.fonts.example/fontapp/publish/comments?id=101";
        // A link on the same site still returns true, but the activity loads it into its own
        // WebView, so it becomes the last loaded URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, comments));
        assertEquals(comments, shadowOf(page).getLastLoadedUrl());

        String other = "https://www.example.org/news";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        // A link to another host leaves the page on the comments URL and starts an ACTION_VIEW
        // intent for that link instead.
        assertEquals(comments, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(other), browser.getData());
    }

    @Test
    public void anotherAppInstalledMeanwhileShowsNoInstallFailure() {
        H5OnlineFontActivity activity = open("https://h5.fonts.example/fontapp/publish/detail?id=101");
        // An install broadcast for an unrelated package must not be read as a failed install of
        // the app's own package. Idling the looper delivers it to the receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.install_failed_tips)));
    }

    @Test
    public void deleteAskedByThePageIsConfirmedOnTheMainThread() throws Exception {
        // Clears the DownloadManager singleton so that records saved by other tests cannot give
        // font 56 a state here.
        DownloadManagerTest.resetSingleton(DownloadManager.class);
        H5OnlineFontActivity activity = open("https://h5.fonts.example/fontapp/publish/detail?id=56");
        H5OnlineFontActivity bridge = (H5OnlineFontActivity) shadowOf((WebView) activity.findViewById(R.id.wb_detail))
                .getJavascriptInterface("UseFontActivity");
        // Before the page has picked a font there is nothing to delete.
        bridge.deleteFont();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DownloadInfo font = new DownloadInfo();
        font.setVersionId("56");
        font.setFileName("ol_dejavu-56.ttf");
        font.setFontPath(activity.getFilesDir() + "/ol_dejavu-56.ttf");
        // The record's locale is the current language and country joined by "_", the same shape
        // the rank page's lang parameter uses.
        font.setLocale(LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry());
        font.setState(DownloadState.FINISHED);
        DownloadManager.getInstance().save(font);
        // Selects font 56 as the page's current font, which gives the following deleteFont
        // something to delete.
        bridge.getFont("56");
        // The page's calls arrive on the bridge's own thread.
        Thread call = new Thread(bridge::deleteFont);
        call.start();
        call.join();
        // A deleteFont from another thread reaches the dialog only through the main looper. Idling
        // runs that posted work, so the dialog is showing when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
