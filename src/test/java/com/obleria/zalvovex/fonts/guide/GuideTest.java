/*
 * Robolectric tests of the first-run flow. One test drives GuideActivity: clicking agree must
 * start MainActivity, finish the guide and store hasShowGuideActivity0, so that a later create
 * skips straight to MainActivity. The other calls the home fragment's elementPostion bridge method
 * and idles the main looper so the posted work runs. It then finds GuideView overlays among the
 * decor view's children. Two overlays appear in turn, each closed by a touch, and a second bridge
 * call shows none.
 */
package com.obleria.zalvovex.fonts.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.activity.MainActivity;
import com.obleria.zalvovex.fonts.fragment.WebViewAll;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run agreement page, and the newbie guide the home page asks for through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void agreeingOpensTheHomeScreenAndIsRemembered() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_agree).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The flag may not be stored when the click returns, so this polls up to 500 times at 20
        // ms (about 10 s). Without the wait, the second activity could still treat the guide as
        // unseen.
        for (int i = 0; i < 500 && !PrefsUtil.getBoolean(guide, "hasShowGuideActivity0"); i++) {
            Thread.sleep(20);
        }

        // The next start goes straight on to the home screen.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).create().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void newbieGuideShowsTwoStepsOnceEach() {
        // The permission is granted on the application's shadow before setup, so MainActivity
        // already holds it when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        WebViewAll home = (WebViewAll) activity.getSupportFragmentManager().findFragmentByTag("home_page");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        // The argument is empty. The overlay appears only after the main looper is idled, which is
        // why idle() runs before the decor view is searched.
        home.elementPostion("");
        shadowOf(Looper.getMainLooper()).idle();
        GuideView first = guideView(decor);
        assertNotNull(first);

        // A touch closes a step; closing the first shows the second.
        touch(first);
        shadowOf(Looper.getMainLooper()).idle();
        GuideView second = guideView(decor);
        assertNotNull(second);
        // assertNotSame proves that the second step is a new view, not the first one left in
        // place.
        assertNotSame(first, second);
        touch(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(guideView(decor));

        home.elementPostion("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(guideView(decor));
        // The preference is read with a default of true, so this passes only if the code stored
        // false for newbie_guide5 once both steps were shown.
        assertFalse(activity.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE).getBoolean("newbie_guide5", true));
    }

    /**
     * Only the decor view's direct children are searched. It returns the first GuideView found, or
     * null when none is attached.
     */
    private static GuideView guideView(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static void touch(GuideView view) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is dispatched with no matching up event, and that alone
        // closes a step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
