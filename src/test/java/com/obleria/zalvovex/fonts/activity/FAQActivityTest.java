/*
 * Checks that the FAQ and agreement screens load the bundled HTML page named after the default
 * locale's language. Each test sets Locale.setDefault before building the activity and restores US
 * in a finally block. This keeps the locale from leaking into later tests in the same JVM.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ekesoo.font.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The FAQ and the user agreement show the page for the reader's language from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Test
    public void faqShowsThePageOfTheReadersLanguage() {
        // The locale must be set before setup(), because the page is chosen while the activity is
        // created, and zh_CN maps to faq_zh.html.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
            WebView page = activity.findViewById(R.id.webView);
            assertEquals("file:///android_asset/html/faq_zh.html", shadowOf(page).getLastLoadedUrl());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void agreementShowsThePageOfTheReadersLanguage() {
        // For Thai (th_TH) the expected page uses only the language part: agreement_th.html.
        Locale.setDefault(new Locale("th", "TH"));
        try {
            AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
            WebView page = activity.findViewById(R.id.webView);
            assertEquals("file:///android_asset/html/agreement_th.html", shadowOf(page).getLastLoadedUrl());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }
}
