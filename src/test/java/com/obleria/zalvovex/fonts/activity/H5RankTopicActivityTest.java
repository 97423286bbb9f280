/*
 * Builds H5RankTopicActivity with type "rank" and checks three things: the URL it loads, its
 * title, and how its WebViewClient routes links. The rank URL carries the app's no value, the
 * current language_country and the installation id from InstallationManager. A detail link opens
 * H5OnlineFontActivity with the link in extra "url", and a link to any other site goes to the
 * browser. Both tests build the activity in the same way, through setup().
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rank list (BaseFontFragment passes type "rank") loads its page and opens a tapped font in the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class H5RankTopicActivityTest {

    @Test
    public void loadsTheRankPageAndOpensATappedFont() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5RankTopicActivity.class)
                .putExtra("type", "rank");
        H5RankTopicActivity activity = Robolectric.buildActivity(H5RankTopicActivity.class, intent).setup().get();

        WebView page = activity.findViewById(R.id.wb_detail);
        // For example, language "en" and country "US" give lang "en_US".
        String lang = ThemeUtil.getLanguage() + "_" + ThemeUtil.getCountry();
        // The query parameters are compared in the order no, lang, installationid. Building them
        // in any other order fails this test.
        assertEquals("https://h5.fonts.example/fontapp/publish/rank?no=demoapp&lang=" + lang + "&installationid="
                + InstallationManager.getInstance(activity).getInstallationId(), shadowOf(page).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.rank),
                ((android.widget.TextView) activity.findViewById(R.id.title_tab_text)).getText().toString());

        String detail = "https://h5.fonts.example/fontapp/publish/detail?id=101";
        // Returning true means the WebView does not load the detail link itself; it is handed to a
        // new H5OnlineFontActivity instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, detail));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5OnlineFontActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(detail, opened.getStringExtra("url"));
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5RankTopicActivity.class)
                .putExtra("type", "rank");
        H5RankTopicActivity activity = Robolectric.buildActivity(H5RankTopicActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.wb_detail);

        String other = "https://www.example.org/news";
        // A site other than the font pages is not kept in the WebView and goes out as an
        // ACTION_VIEW intent.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(other), opened.getData());
    }
}
