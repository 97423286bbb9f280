/*
 * Shows a frequently-asked-questions page bundled in the app's assets, choosing the HTML file by
 * the default locale's language and falling back to English. onCreate applies the theme before
 * inflating the layout. It then adds a white strip behind a translucent status bar through
 * applyStatusBarPadding, whose height comes from getStatusBarHeight. For Russian, the web view is
 * hidden and the layout's scroll view is shown in its place, so no page is loaded; for other
 * languages, the scroll view is made invisible and the chosen page is loaded.
 */
package com.obleria.zalvovex.fonts.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;

import java.lang.reflect.Field;
import java.util.Locale;

public class FAQActivity extends BaseActivity {
    public ThemeUtil themeUtil = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeUtil = ThemeUtil.getInstance();
        setTheme(themeUtil.getThemeId(this));
        mOrientationPortrait = themeUtil.isPortraitOrientation(this);
        themeUtil.applyChannel(this, true);

        setContentView(R.layout.activity_faq);
        applyStatusBarPadding();

        WebView webView = (WebView) findViewById(R.id.webView);
        // The single-column layout fits text to the view's width, and a plain WebViewClient keeps
        // navigation inside this view rather than handing links to another app.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient());

        webView.setVisibility(View.VISIBLE);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The language code drives the choice; for example, "zh" picks faq_zh.html, and any
        // language without a case keeps the English default.
        String language = Locale.getDefault().getLanguage();
        String url = "file:///android_asset/html/faq_en.html";
        if (!TextUtils.isEmpty(language)) {
            switch (language) {
                case "en": {
                    url = "file:///android_asset/html/faq_en.html";
                    break;
                }
                case "zh":  {
                    url = "file:///android_asset/html/faq_zh.html";
                    break;
                }
                case "th":  {
                    url = "file:///android_asset/html/faq_th.html";
                    break;
                }
                case "in":  {
                    url = "file:///android_asset/html/faq_in.html";
                    break;
                }
                case "ru":  {
                    url = "file:///android_asset/html/faq_ru.html";
                    break;
                }
                case "ar":  {
                    url = "file:///android_asset/html/faq_ar.html";
                    break;
                }
            }
        } else {
            url = "file:///android_asset/html/faq_en.html";
        }
        if (language.equals("ru")) {
            webView.setVisibility(View.GONE);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * On KitKat and later, the status bar becomes translucent and the first content child fits
     * system windows, so it is padded below the bar. A white view of status-bar height is then
     * added at the top of the decor view to sit behind the bar. The return value is false in every
     * case.
     */
    public boolean applyStatusBarPadding() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = new View(this);
            ViewGroup contentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
            View mContentView = contentView.getChildAt(0);
            if (mContentView != null) {
                mContentView.setFitsSystemWindows(true);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            lp.gravity = Gravity.TOP;
            statusBarView.setLayoutParams(lp);
            statusBarView.setBackgroundColor(Color.WHITE);
            ((ViewGroup) window.getDecorView()).addView(statusBarView);
        }
        return false;
    }

    public int getStatusBarHeight() {
        try {
            // The status bar height resource id is read by reflection from the platform's internal
            // dimen class and converted to pixels. If any of the four caught exceptions occurs, 0
            // is returned, which leaves the white strip with no height; other exceptions
            // propagate.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(resId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
