/*
 * Checks that MainActivity hosts the H5 home page fragment and H5LocalMainActivity hosts the
 * local-font fragment, both found by tag. The home test stops after start() to read the first URL
 * the web view loaded, then finishes the lifecycle. It then checks the fragment is a resumed
 * WebViewAll whose attached web view exposes the fragment itself as the "UseFontActivity"
 * JavaScript interface. findWebView searches a view tree for the web view.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.obleria.zalvovex.fonts.fragment.H5LocalFragment;
import com.obleria.zalvovex.fonts.fragment.WebViewAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen shows the H5 home page and the local screen the downloaded-fonts grid, each as its fragment. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHostsTest {

    @Test
    public void homeScreenShowsTheHomePage() {
        // Read permission is granted before create(), so the home screen starts without a
        // permission request in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The activity is only created and started here, so the URL read next is the first page
        // load, made before the lifecycle goes on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        // The home page as loaded when the screen starts, before the local font list is handed to it.
        String homeUrl = shadowOf(findWebView(controller.get().getSupportFragmentManager().findFragmentByTag("home_page")
                .getView())).getLastLoadedUrl();
        assertTrue(homeUrl, homeUrl.startsWith("https://h5.fonts.example/fontapp/publish/indexV2?no="));
        // The same controller carries the activity on through postCreate, resume and visible.
        MainActivity activity = controller.postCreate(null).resume().visible().get();

        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home_page");
        assertTrue(home instanceof WebViewAll);
        assertTrue(home.isResumed());
        WebView page = findWebView(home.getView());
        assertTrue(page.isAttachedToWindow());
        // The fragment itself is registered as the page's "UseFontActivity" JavaScript interface.
        assertSame(home, shadowOf(page).getJavascriptInterface("UseFontActivity"));
    }

    @Test
    public void localScreenShowsTheLocalFonts() {
        H5LocalMainActivity activity = Robolectric.buildActivity(H5LocalMainActivity.class).setup().visible().get();

        Fragment local = activity.getSupportFragmentManager().findFragmentByTag("local_fonts");
        assertTrue(local instanceof H5LocalFragment);
        assertTrue(local.isResumed());
        assertNotNull(local.getView());
    }

    /** The web view inside a fragment's view. */
    public static WebView findWebView(android.view.View view) {
        // The search is depth-first in child order and returns the first web view it finds, which
        // may be the given view itself.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Leaf views other than a WebView end the branch, and a null view also fails both
        // instanceof checks.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // null means the tree holds no WebView, or the view was null.
        return null;
    }
}
