/*
 * Runs MainActivity with its own task listed on top, set in a @Before as HomeMenuTest's start
 * does. It checks the two popups opened from the title bar and the BACK key. BACK walks the
 * WebView found by BaseFontFragment.INTERNAL_WEBVIEW_ID back through its history, and it finishes
 * the activity only when that page has no earlier entry.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.fragment.BaseFontFragment;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's title bar opens the settings menu and the share sheet; BACK walks the home page back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void listTheHomeScreenOnTop() {
        // A phone lists the app's own task with the home screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void menuAndShareButtonsOpenTheirPopups() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        activity.findViewById(R.id.wrapper_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(R.id.layout_feedback));
        // Dismissing the menu first means the next getLatestPopupWindow and isShowing checks apply
        // to the share popup alone.
        menu.dismiss();

        activity.findViewById(R.id.app_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertNotNull(share.getContentView().findViewById(R.id.tv_facebook));
    }

    @Test
    public void backKeyGoesBackThroughTheHomePageBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        WebView page = activity.findViewById(BaseFontFragment.INTERNAL_WEBVIEW_ID);
        // The home page moves on by two pages, as a page's links do.
        shadowOf(page).pushEntryToHistory("http://h5.fonts.example/home");
        shadowOf(page).pushEntryToHistory("http://h5.fonts.example/rank");
        shadowOf(page).pushEntryToHistory("http://h5.fonts.example/font");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The history is home, rank, font, with font current. The first BACK shows rank, the
        // second shows home, and the third finds nothing earlier and finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("http://h5.fonts.example/rank", page.getOriginalUrl());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("http://h5.fonts.example/home", page.getOriginalUrl());
        // While the page could still go back, BACK did not close the screen.
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
