/*
 * Builds its web view in code, loads the page passed in the intent, and destroys the view when the
 * activity ends.
 */
package com.obleria.zalvovex.fonts.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.obleria.zalvovex.fonts.ui.H5WebView;

/**
 * Shows the page given in the "url" extra (the H5 pages' outside=0 links) in a web view of its own;
 * links on it open in the same view.
 */
public class H5GameActivity extends Activity {
    private H5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new H5WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // Without the extra nothing is loaded, and the activity shows an empty view.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before the superclass teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
