/*
 * Deletes a downloaded font from H5LocalFontActivity. The test writes the font file and a
 * "<versionId>.json" file into the H5 storage folder for version 7001. It saves a FINISHED
 * DownloadInfo for them in DownloadManager and opens the screen with that record as "tag". It then
 * deletes through the confirmation dialog and expects the file, the JSON and the record to be
 * gone, a refreshLocalList broadcast and the screen to finish. A second test expects the screen to
 * close when no record is passed.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;


/** A downloaded font's local screen (H5LocalFragment passes the record as "tag"): deleting removes it. */
@RunWith(RobolectricTestRunner.class)
public class H5LocalFontActivityTest {
    /**
     * A host system font file stands in as the font's content. FontUseTest reuses this path.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void deleteRemovesTheFontItsRecordAndCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The record's locale is built from the current language and country, as in "en_US", so it
        // matches what the app reads for this run.
        String locale = LocaleUtils.getLanguage() + "_" + LocaleUtils.getCountry();
        File font = new File(StorageUtil.getH5storagePath("7001"), "LocalSans-Regular.ttf");
        Files.copy(new File(FONT).toPath(), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The JSON file sits beside the font and is named by the version id. The test expects
        // deletion to remove it too.
        File json = new File(font.getParentFile(), "7001.json");
        Files.write(json.toPath(), "{}".getBytes());
        DownloadInfo info = new DownloadInfo();
        info.setVersionId("7001");
        info.setLocale(locale);
        info.setFontName("Local Sans");
        info.setFileName(font.getName());
        info.setFontPath(font.getAbsolutePath());
        info.setFontSavePath(font.getAbsolutePath());
        info.setState(DownloadState.FINISHED);
        // Saving the record lets the later findByVersionId check show that deletion removed it
        // from the store.
        DownloadManager.getInstance().save(info);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5LocalFontActivity.class).putExtra("tag", info);
        H5LocalFontActivity activity = Robolectric.buildActivity(H5LocalFontActivity.class, intent).setup().get();
        assertEquals("Local Sans", ((TextView) activity.findViewById(R.id.title_tab_text)).getText().toString());

        activity.findViewById(R.id.h5_delete).performClick();
        // Delete first asks for confirmation, and only the positive button removes anything.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion work posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(font.exists());
        assertFalse(json.exists());
        assertNull(DownloadManager.getInstance().findByVersionId("7001"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since earlier tests in the same run may have sent
        // others.
        assertEquals("com.bravetix.lovely.refreshLocalList", sent.get(sent.size() - 1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAFontRecordTheScreenCloses() {
        // No "tag" extra is put, so the screen has no record to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5LocalFontActivity.class);
        // A screen that finishes in onCreate goes straight on to onDestroy.
        ActivityController<H5LocalFontActivity> controller =
                Robolectric.buildActivity(H5LocalFontActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }
}
