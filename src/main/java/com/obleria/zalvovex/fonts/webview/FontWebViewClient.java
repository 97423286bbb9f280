/*
 * Tracks one flag per page load. onPageStarted clears it; a main-frame error sets it and reports
 * the error at once; onPageFinished reports success only if the flag is still clear. A failed page
 * therefore gives loadError and never loadSuccess. With a null listener nothing is reported.
 */
package com.obleria.zalvovex.fonts.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports to its listener whether each page loaded: an error of the page itself (not of one of its
 * resources) as loadError with the error code, a finish without such an error as loadSuccess.
 */
public class FontWebViewClient extends WebViewClient {
    private final LoadListener listener;
    /**
     * Reset at each page start, so an error on an earlier page does not hide the next page's
     * success.
     */
    private boolean failed = false;

    public FontWebViewClient(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        failed = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // A null request is treated like a main-frame error. Errors of sub-resources, such as a
        // missing image, are ignored, so the page can still count as loaded.
        if (request == null || request.isForMainFrame()) {
            failed = true;
            if (listener != null) {
                // ERROR_UNKNOWN is reported when no error object is given.
                listener.loadError(error == null ? WebViewClient.ERROR_UNKNOWN : error.getErrorCode());
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // onPageFinished is still called after a failed load, which is why the flag is checked
        // here.
        if (!failed && listener != null) {
            listener.loadSuccess();
        }
    }
}
