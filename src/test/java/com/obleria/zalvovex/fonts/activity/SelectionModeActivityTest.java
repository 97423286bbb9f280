/*
 * Picks list rows in SelectionModeActivity and presses OK, reading the latest toast and the next
 * started activity after each press. A refused mode shows "failed" and starts nothing, so the same
 * activity stays open for a second choice. An accepted mode shows "Completed", opens MainActivity
 * and finishes.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ekesoo.font.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device-mode chooser accepts a mode that fits the device and refuses one that does not. */
@RunWith(RobolectricTestRunner.class)
public class SelectionModeActivityTest {

    @Test
    public void othersModeIsAcceptedAndAVendorModeOfAnotherBrandRefused() {
        SelectionModeActivity activity = Robolectric.buildActivity(SelectionModeActivity.class).setup().visible().get();
        ListView list = activity.findViewById(R.id.listview);

        // Samsung on a device of another brand.
        shadowOf(list).performItemClick(2);
        activity.findViewById(R.id.bn_ok).performClick();
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // "Others" suits every device.
        shadowOf(list).performItemClick(6);
        activity.findViewById(R.id.bn_ok).performClick();
        assertEquals("Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
