/*
 * Checks the about screen with Robolectric. It builds the activity and expects the version label
 * to be the app_version_name string followed by the installed package's versionName. It then
 * clicks the comment view and expects a VIEW intent for the Play Store address.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ekesoo.font.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about page shows the version and sends the reader to the Play Store to comment. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheStoreToComment() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The expected version comes from the package manager at run time, so the test still holds
        // when the build's versionName changes.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.app_version_name) + version,
                ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.tv_comment).performClick();
        // The shadow records started intents instead of launching them, and this call takes the
        // oldest one not yet read.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store", store.getDataString());
    }
}
