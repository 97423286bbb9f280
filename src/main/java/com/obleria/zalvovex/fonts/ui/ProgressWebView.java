/*
 * A WebView that installs its own chrome client on construction. A page title containing "error"
 * stops loading and reports ERROR_UNKNOWN to the optional LoadListener. JavaScript alerts become
 * short toasts, and console messages are swallowed.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obleria.zalvovex.fonts.webview.LoadListener;

public class ProgressWebView extends H5WebView {
	private WebChromeClient chromeClient = new WebChromeClient(){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The match ignores case, so a title such as "404 Error" counts; empty or null titles
			// are skipped before toLowerCase can run.
			if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
				view.stopLoading();
				if (loadCallback != null) {
					loadCallback.loadError(WebViewClient.ERROR_UNKNOWN);
				}
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Once progress passes 80, any queued message with what == 1 is dropped from the
			// handler.
			if (newProgress > 80 && handler.hasMessages(1)){
				handler.removeMessages(1);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks console output as handled, so WebView's default console logging
			// does not happen.
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			// cancel() completes the alert so the page script can continue. Returning true stops
			// WebView from showing its own dialog.
			result.cancel();
			return true;
		}
	};

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Null until setLoadCallBack is called; while null, an error title only stops loading.
	 */
	private LoadListener loadCallback;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ProgressWebView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor calls this, so the custom chrome client is installed however the view is
	 * created.
	 */
	private void init(Context context){
		setWebChromeClient(chromeClient);
	}

	public void setLoadCallBack(LoadListener loadCallBack){
		this.loadCallback = loadCallBack;
	}
}
