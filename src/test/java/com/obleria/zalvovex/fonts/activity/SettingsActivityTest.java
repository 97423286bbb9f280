/*
 * Builds the settings screen under Robolectric, clicks its font-size entry, and checks that the
 * next activity started carries the system display-settings action.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.ekesoo.font.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: "font size" opens the system display settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void fontSizeOpensTheDisplaySettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        activity.findViewById(R.id.tv_fontsize).performClick();
        // The shadow records started intents instead of launching them, so getNextStartedActivity
        // returns the intent that this click produced.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
