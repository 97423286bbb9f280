package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.PopupWindow;

import com.ekesoo.font.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's title bar opens the settings menu and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuAndShareButtonsOpenTheirPopups() {
        // A phone lists the app's own task with the home screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        activity.findViewById(R.id.wrapper_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertNotNull(menu.getContentView().findViewById(R.id.layout_feedback));
        menu.dismiss();

        activity.findViewById(R.id.app_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertNotNull(share.getContentView().findViewById(R.id.tv_facebook));
    }
}
