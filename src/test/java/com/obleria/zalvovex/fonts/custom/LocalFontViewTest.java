/*
 * Exercises the local font grid that ReflectionUtil builds for an embedding app, inside a plain
 * Activity under Robolectric. Tests place font files in the external download folder and attach
 * the view. They then poll with waitFor until the grid's rows or adapter show those files, because
 * the grid is filled after attachment. The helpers find rows by the ViewHolder tag each row
 * carries. shownRow and aaRow search only the laid-out children, listed searches every adapter
 * item, and titleBar searches the view's direct children. The tests cover deletion, the update
 * broadcast, reattachment and the Aa row's in-use marker.
 */
package com.obleria.zalvovex.fonts.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.lorreto.TitleBarView;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * The local font grid as a host app embeds it: new ReflectionUtil(context).getLocalView().
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFontViewTest {
    /**
     * DejaVu Sans from the host's system fonts; the tests copy it into the download folder, so it
     * must be installed on the machine running them.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void showsTheFontsOnTheDeviceAndDeletesASelection() throws Exception {
        // A downloaded font on the device, where the app keeps its downloads for latin languages.
        File dir = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin");
        dir.mkdirs();
        final File font = new File(dir, "DejaVuSans-Test.ttf");
        // REPLACE_EXISTING lets the test run again over a file left behind by an earlier run, for
        // example one where a failed assertion skipped the cleanup.
        Files.copy(new File(FONT).toPath(), font.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        final View view = new ReflectionUtil(activity).getLocalView();
        activity.setContentView(view);
        // Rows appear only after the grid has been filled, which is why every check below waits
        // instead of reading the grid at once.
        final AbsListView grid = ((FontLocalView) view).getListView();

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownRow(grid, font) != null;
            }
        });
        assertEquals(View.VISIBLE, grid.getVisibility());
        View row = shownRow(grid, font);
        ViewHolder holder = (ViewHolder) row.getTag();
        // The shown name is the family name DejaVu Sans, not the file name DejaVuSans-Test, so the
        // label comes from the font itself.
        assertEquals("DejaVu Sans", holder.wordView.getFontNameView().getText().toString());

        // Long-press selects the font; the title bar enters delete mode and deletes the selection.
        int position = grid.getPositionForView(row);
        // The long-click listener is called directly with the row's position and id, just as a
        // long press would call it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, row, position, grid.getItemIdAtPosition(position));
        TitleBarView titleBar = titleBar((ViewGroup) view);
        assertNotNull(titleBar);
        assertTrue(titleBar.getDeleteStatus());
        ArrayList<View> deleteButtons = new ArrayList<View>();
        // The delete button is found by its visible text, taken from the string resource named
        // delete. The assertion below requires it to be the only title-bar view with that text.
        titleBar.findViewsWithText(deleteButtons, ReflectionUtil.getStringForIdentifier(activity, "delete"),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, deleteButtons.size());
        deleteButtons.get(0).performClick();

        // The file is already gone once the click returns. The removal from the adapter, and the
        // grid becoming visible again, are awaited by polling.
        assertFalse(font.exists());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(grid.getAdapter(), font) == -1 && grid.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(titleBar.getDeleteStatus());
    }

    @Test
    public void aFinishedScanTellsTheShownGridItsFontsChanged() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        final View view = new ReflectionUtil(activity).getLocalView();
        activity.setContentView(view);
        final AbsListView grid = ((FontLocalView) view).getListView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE;
            }
        });
        // A one-element array lets the anonymous observer increment a count that this method
        // reads.
        final int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // The online page asks for a rescan after a download; the grid keeps this adapter meanwhile.
        activity.sendBroadcast(new Intent("com.bravetix.lovely.update_onlinefont"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return changes[0] > 0;
            }
        });
    }

    @Test
    public void aReattachedViewListsAFontAddedWhileItWasAway() throws Exception {
        File dir = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin");
        dir.mkdirs();
        final File first = new File(dir, "DejaVuSans-First.ttf");
        final File later = new File(dir, "DejaVuSans-Later.ttf");
        Files.copy(new File(FONT).toPath(), first.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Deleted first so that the later file is really new when the view comes back, even if an
        // earlier run left it behind.
        later.delete();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new ReflectionUtil(activity).getLocalView();
        activity.setContentView(view);
        final AbsListView grid = ((FontLocalView) view).getListView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(grid.getAdapter(), first) != -1;
            }
        });

        // A pager takes the page away, a font is downloaded meanwhile, and the same page comes back.
        activity.setContentView(new View(activity));
        Files.copy(new File(FONT).toPath(), later.toPath(), StandardCopyOption.REPLACE_EXISTING);
        activity.setContentView(view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(grid.getAdapter(), later) != -1;
            }
        });
        // Removes both files so that other tests using the same folder see only their own fonts; a
        // failed wait above skips this.
        first.delete();
        later.delete();
    }

    @Test
    public void theAaRowIsMarkedInUseWhileTheDefaultFontIsCurrent() throws Exception {
        // On these phones the list carries an "Aa" row for the phone's default font, which is in use.
        ShadowBuild.setBrand("tecno");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View view = new ReflectionUtil(activity).getLocalView();
        activity.setContentView(view);
        final AbsListView grid = ((FontLocalView) view).getListView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return aaRow(grid) != null;
            }
        });
        // The Aa row's indicator is visible, which is the in-use marker the test expects for the
        // current default font.
        assertEquals(View.VISIBLE, ((ViewHolder) aaRow(grid).getTag()).indicator.getVisibility());
    }

    /**
     * Returns the laid-out row whose ViewHolder holds a font named Aa. Rows without a ViewHolder
     * or a font are skipped, and null means no such row is currently on screen.
     */
    static View aaRow(AbsListView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof ViewHolder && ((ViewHolder) tag).font != null
                    && "Aa".equals(((ViewHolder) tag).font.getName())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The laid-out row of the grid that shows the font file, or null. */
    static View shownRow(AbsListView grid, File font) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            Object tag = child.getTag();
            // File.equals compares paths, so the test must use the same path that the scan stored
            // for the row.
            if (tag instanceof ViewHolder && ((ViewHolder) tag).font != null
                    && font.equals(((ViewHolder) tag).font.getFile())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Returns the adapter position of the first CloudFontFile whose file equals font, or -1.
     * Unlike shownRow, it looks at every item, including ones not laid out, and a null adapter
     * also gives -1.
     */
    static int listed(ListAdapter adapter, File font) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CloudFontFile && font.equals(((CloudFontFile) item).getFile())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches only the given view's direct children and returns the first TitleBarView, or null;
     * nested title bars are not found.
     */
    static TitleBarView titleBar(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof TitleBarView) {
                return (TitleBarView) parent.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time, separate from the looper's fake clock, which each
        // round moves forward by 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Moving the looper clock forward runs delayed posts, and the real 20 ms sleep below
            // gives background threads time to deliver their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // Throwing AssertionError makes a timeout fail the test in the same way as a
                // failed assertion.
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
