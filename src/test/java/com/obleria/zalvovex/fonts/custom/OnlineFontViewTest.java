/*
 * Exercises the online font grid that ReflectionUtil builds, against a local StubServer whose
 * font-server routes CloudRoutes installs. Each test starts its own server, marks external storage
 * mounted and attaches the view to a plain Activity. It then polls with LocalFontViewTest.waitFor
 * until rows appear. The tests check the query parameters, the pull-to-refresh header, the
 * network-error panel after an offline start, and the no-more-data toast after a detach and
 * reattach. shownNames reads the font names from the ViewHolder tags of the laid-out rows.
 */
package com.obleria.zalvovex.fonts.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.obleria.zalvovex.fonts.adapter.ViewHolder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CloudRoutes;
import stubserver.StubServer;

/**
 * The online font grid as a host app embeds it: new ReflectionUtil(context).getOnLineView().
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineFontViewTest {

    @Test
    public void listsTheFontsOfTheFontServer() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudRoutes.cloudRoutes(server);
        // Taken before the view is built, so the assertion below can show that building it sent at
        // least one new query.
        int before = server.received("/cloudfontapp/querycloudfonts").size();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new ReflectionUtil(activity).getOnLineView();
        activity.setContentView(view);
        final AbsListView grid = ((OnlineFontView) view).getListView();

        // The server's latin fonts, in the order of their recommend value.
        final List<String> expected = Arrays.asList("Lobster", "Pacifico", "Caveat");
        LocalFontViewTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only laid-out rows are compared, so all three fonts must fit on screen and no
                // other font row may be shown.
                return shownNames(grid).equals(expected);
            }
        });
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<StubServer.Request> queries = server.received("/cloudfontapp/querycloudfonts");
        assertFalse(queries.size() == before);
        StubServer.Request query = queries.get(queries.size() - 1);
        // The region parameter joins the two latin region names with a comma, and packagename is
        // the com.ekesoo.font package.
        assertEquals("latin,latin1047", query.params.get("region"));
        assertEquals("com.ekesoo.font", query.params.get("packagename"));
    }

    @Test
    public void pullingTheListDownShowsTheHeaderForASecond() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudRoutes.cloudRoutes(server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        final View view = new ReflectionUtil(activity).getOnLineView();
        activity.setContentView(view);
        final AbsListView grid = ((OnlineFontView) view).getListView();
        LocalFontViewTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shownNames(grid).isEmpty();
            }
        });
        // The query count before the pull; the last assertion shows that the pull sent no new list
        // query.
        int queries = server.received("/cloudfontapp/querycloudfonts").size();
        View progress = view.findViewById(ReflectionUtil.getIdForIdentifier(activity, "pull_to_refresh_progress"));

        // A finger goes down on the first row and drags far down, then lifts.
        int y = grid.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 20, y + 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 20, y + 2000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 20, y + 2000, 0));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // After one second of looper time the header must be hidden again, with no request added
        // in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(queries, server.received("/cloudfontapp/querycloudfonts").size());
    }

    @Test
    public void fontsLoadedAfterAnOfflineStartHideTheNetworkErrorPanel() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudRoutes.cloudRoutes(server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // No connection is reported when the view is built, so it opens on the network-error panel.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        View view = new ReflectionUtil(activity).getOnLineView();
        activity.setContentView(view);
        ArrayList<View> errorTexts = new ArrayList<View>();
        view.findViewsWithText(errorTexts, ReflectionUtil.getStringForIdentifier(activity, "check_network"),
                View.FIND_VIEWS_WITH_TEXT);
        // The first view carrying the check_network text must be on screen, which shows that the
        // view opened on the error panel.
        assertTrue(errorTexts.get(0).isShown());

        final AbsListView grid = ((OnlineFontView) view).getListView();
        LocalFontViewTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stub server still answers the view's requests, so fonts arrive and the grid
                // becomes visible despite the offline start.
                return grid.getVisibility() == View.VISIBLE;
            }
        });
        // Runs the remaining posted work so that hiding the panel has taken effect before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(errorTexts.get(0).isShown());
        assertFalse(shownNames(grid).isEmpty());
    }

    @Test
    public void aReattachedViewStillSaysThereIsNoMoreAtTheEndOfTheList() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CloudRoutes.cloudRoutes(server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new ReflectionUtil(activity).getOnLineView();
        activity.setContentView(view);
        final AbsListView grid = ((OnlineFontView) view).getListView();
        LocalFontViewTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shownNames(grid).isEmpty();
            }
        });

        // A pager takes the page away and brings the same page back; the user scrolls to the end.
        activity.setContentView(new View(activity));
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is called directly with the idle state. The 500 ms of looper time
        // that follows lets the end-of-list handling run and post its toast.
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The toast must carry the no_more_data text, so the reattached view must still know that
        // the list is complete.
        assertEquals(ReflectionUtil.getStringForIdentifier(activity, "no_more_data"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects names in child order from laid-out rows only; rows without a ViewHolder or without
     * a font are skipped.
     */
    static List<String> shownNames(AbsListView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof ViewHolder && ((ViewHolder) tag).font != null) {
                names.add(((ViewHolder) tag).wordView.getFontNameView().getText().toString());
            }
        }
        return names;
    }
}
