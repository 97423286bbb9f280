/*
 * A lazily created singleton that owns one Handler bound to the main Looper. Producers on any
 * thread get it through getHandler and send a message. handleMessage ignores other what values,
 * casts obj to HttpResult and calls the callback carried inside the result, so the callback runs
 * on the main thread.
 */
package com.velsatec.keyisdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers HttpResults to their callbacks on the main thread: ThemeStore posts each result as a
 * message with what = 3743829 and the result as obj.
 */
public class HttpHelper {
	public static final int MSG_HTTP_RESULT = 3743829;

	private static HttpHelper sHttpHelper;
	private final Handler mHandler;

	private HttpHelper() {
		// Bound to Looper.getMainLooper() rather than the current thread's looper, so it works
		// even if the singleton is first created on a background thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_HTTP_RESULT) {
					HttpResult result = (HttpResult) msg.obj;
					// A result with no callback is dropped silently.
					if (result.mHttpCallback != null) {
						result.mHttpCallback.httpResult(result);
					}
				}
			}
		};
	}

	public static synchronized HttpHelper getHttpHelper() {
		if (sHttpHelper == null) {
			sHttpHelper = new HttpHelper();
		}
		return sHttpHelper;
	}

	public Handler getHandler() {
		return mHandler;
	}
}
