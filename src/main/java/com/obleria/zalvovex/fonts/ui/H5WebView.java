/*
 * WebView whose constructors all lead to init. init records the context for subclasses and turns
 * on JavaScript and DOM storage before any page loads.
 */
package com.obleria.zalvovex.fonts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView base. The H5 pages talk to the app through a JavaScript interface, so
 * JavaScript and DOM storage are on for every page.
 */
public class H5WebView extends WebView {
    protected Context context;

    public H5WebView(Context context) {
        super(context);
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.context = context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage gives the pages localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
    }
}
