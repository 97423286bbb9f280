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

/** The home screen shows the H5 home page and the local screen the downloaded-fonts grid, each as its fragment. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHostsTest {

    @Test
    public void homeScreenShowsTheHomePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home_page");
        assertTrue(home instanceof WebViewAll);
        assertTrue(home.isResumed());
        WebView page = findWebView(home.getView());
        assertTrue(page.isAttachedToWindow());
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
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
