/*
 * Opens the local fonts screen for a user marked as signed in with Google and presses the menu
 * key. It expects onKeyDown to handle the key and a popup menu to show the stored user name. The
 * preferences are written before the activity is built, because the menu reads them.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local fonts screen: the menu key opens the settings menu with the signed-in user's name. */
@RunWith(RobolectricTestRunner.class)
public class H5LocalMainActivityTest {

    @Test
    public void menuKeyShowsTheSignedInUser() {
        // Both preferences go into the application's store before setup(), so the screen sees a
        // signed-in user named "Ana Reader".
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "isGoogleLogin", true);
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "USER_NAME", "Ana Reader");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5LocalMainActivity.class);
        H5LocalMainActivity activity = Robolectric.buildActivity(H5LocalMainActivity.class, intent)
                .setup().visible().get();

        // onKeyDown is called directly, and true means the menu key was handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        // The shadow application tracks the most recently shown PopupWindow, which here is the
        // settings menu opened by the key.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals("Ana Reader",
                ((TextView) menu.getContentView().findViewById(R.id.tv_user_name)).getText().toString());
    }
}
