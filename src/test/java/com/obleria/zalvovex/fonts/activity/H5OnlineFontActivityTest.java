package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ekesoo.font.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online font page (opened with extra "url") loads that page and answers its bridge about a font's state. */
@RunWith(RobolectricTestRunner.class)
public class H5OnlineFontActivityTest {

    @Test
    public void loadsItsPageAndReportsAFontNotDownloaded() throws Exception {
        String url = "https://h5.fonts.example/fontapp/publish/detail?id=101";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5OnlineFontActivity.class)
                .putExtra("url", url);
        H5OnlineFontActivity activity = Robolectric.buildActivity(H5OnlineFontActivity.class, intent).setup().get();

        WebView page = activity.findViewById(R.id.wb_detail);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        H5OnlineFontActivity bridge = (H5OnlineFontActivity) shadowOf(page).getJavascriptInterface("UseFontActivity");
        JSONObject state = new JSONObject(bridge.getFont("no-such-version"));
        assertEquals("no-such-version", state.getString("versionId"));
        assertEquals("0", state.getString("state"));
    }
}
