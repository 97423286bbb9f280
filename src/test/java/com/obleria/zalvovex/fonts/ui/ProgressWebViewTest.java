/*
 * Checks ProgressWebView and ProgressWebViewLayout through the WebChromeClient that each installs,
 * calling its callbacks directly as a page load would. Received titles decide whether the load
 * callback is told of an error, and JavaScript alerts appear as toasts. The layout keeps its web
 * view full size, and hides it until loading makes progress.
 */
package com.obleria.zalvovex.fonts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obleria.zalvovex.fonts.custom.ProgressWebViewLayout;
import com.obleria.zalvovex.fonts.webview.LoadListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The web view's own page handling: alerts become toasts, an error page stops and is reported to its load callback. */
@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {

    @Test
    public void errorTitleIsReportedAndAlertsAreToasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressWebView view = new ProgressWebView(activity);
        // Collects every error code passed to loadError, so the test can count error reports.
        final List<Integer> errors = new ArrayList<>();
        view.setLoadCallBack(new LoadListener() {
            @Override
            public void loadError(int errorCode) {
                errors.add(errorCode);
            }

            @Override
            public void loadSuccess() {
            }
        });
        WebChromeClient client = shadowOf(view).getWebChromeClient();

        // A normal title reports nothing; a title containing "404 Error" reports one error, so
        // detection goes by the page title.
        client.onReceivedTitle(view, "Fonts");
        assertEquals(0, errors.size());
        client.onReceivedTitle(view, "404 Error");
        assertEquals(1, errors.size());

        // The JsResult's listener does nothing; only the alert message matters, and it must appear
        // as the latest toast.
        client.onJsAlert(view, "http://h5.fonts.example/", "Saved", new JsResult(result -> { }));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressLayoutShowsThePageFullSizeOnceLoadingMovesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with null attributes, as from code rather than from a layout file.
        ProgressWebViewLayout layout = new ProgressWebViewLayout(activity, null);
        WebView page = layout.getWebView();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);

        WebChromeClient client = shadowOf(page).getWebChromeClient();
        // At progress 0 the page is INVISIBLE; by progress 30 it is VISIBLE.
        client.onProgressChanged(page, 0);
        assertEquals(View.INVISIBLE, page.getVisibility());
        client.onProgressChanged(page, 30);
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}
