/*
 * Implemented by screens that show web pages; FontWebViewClient calls loadError or loadSuccess for
 * a page load.
 */
package com.obleria.zalvovex.fonts.webview;

/**
 * Hears whether a web page loaded.
 */
public interface LoadListener {

    void loadError(int errorCode);

    void loadSuccess();
}
