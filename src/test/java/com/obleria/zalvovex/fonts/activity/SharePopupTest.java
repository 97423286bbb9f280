/*
 * Drives the home screen's share popup under Robolectric. The ActivityManager shadow is told that
 * MainActivity is the top task, and only a Gmail package is installed. The share button's popup is
 * then opened, and its Twitter and Gmail entries are clicked in turn. The Twitter click must show
 * a tip toast and leave the popup open. The Gmail click must start an ACTION_SEND intent for
 * Gmail's compose activity, with the share text, and close the popup.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.PopupWindow;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.utils.ShareHelper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen's share sheet: a missing app is named in a toast, an installed one gets the share text. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    @Test
    public void twitterMissingGivesATipAndGmailGetsTheShareText() throws Exception {
        // ShareHelper keeps the first application it was given; this test's application is a new one.
        DownloadManagerTest.resetSingleton(ShareHelper.class);
        Application app = RuntimeEnvironment.getApplication();
        // The faked task list names MainActivity as the top activity, so any code reading the
        // running tasks sees the home screen in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Only Gmail goes into the shadow package manager; Twitter stays absent, so its entry
        // takes the missing-app path.
        shadowOf(app.getPackageManager()).installPackage(gmail);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        activity.findViewById(R.id.app_share).performClick();
        // Queued main-looper work is run before the latest popup window is fetched, so the popup
        // opened by the click is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();

        share.getContentView().findViewById(R.id.tv_twitter).performClick();
        assertEquals(activity.getString(R.string.install_twitter_tip), ShadowToast.getTextOfLatestToast());
        // A missing app leaves the sheet open so that another target can still be picked.
        assertTrue(share.isShowing());

        share.getContentView().findViewById(R.id.tv_gmail).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.gm.ComposeActivityGmail", sent.getComponent().getClassName());
        // Only the start of the extra text is compared, so anything the code appends after the
        // share string does not affect the test.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.main_share_text)));
        assertFalse(share.isShowing());
    }
}
