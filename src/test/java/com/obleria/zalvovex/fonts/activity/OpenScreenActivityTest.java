/*
 * Launches OpenScreenActivity with the launcher's MAIN intent and idles the main looper. It then
 * expects MainActivity as the next started activity and the splash itself finishing.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher splash opens the home screen and closes. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenActivityTest {

    @Test
    public void opensTheHomeScreenAndCloses() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        OpenScreenActivity activity = Robolectric.buildActivity(OpenScreenActivity.class, launch).setup().get();
        // Without this idle, work the splash posts to the main looper would not have run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
