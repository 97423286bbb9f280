package com.obleria.zalvovex.fonts.manager;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.zalvovex.rgsdk.IQueryUpdateCallback;
import com.zalvovex.rgsdk.LebianSdk;

public class LBUpdateManager {

	private static LBUpdateManager instance = null;
	private Context context = null;
	StringBuffer buffer = new StringBuffer();

	/**
	 * Lazy singleton. Every call rebinds it to the latest caller's application context, so no
	 * Activity is held.
	 */
	public static LBUpdateManager getInstance(Context context) {
		if (instance == null) {
			instance = new LBUpdateManager();
		}
		instance.attachContext(context);
		return instance;
	}

	private void attachContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void notifyUpdate(String md5){
		Log.d("lq LBUpdateManager", "notifyLBUpdate md5:" + md5);
		checkUpdate(md5);
	}

	private void checkUpdate(final String md5) {
		final IQueryUpdateCallback callback = new IQueryUpdateCallback() {
			@Override
			public void onUpdateResult(int resultCode) {
				Log.i("lq LBUpdateManager", "result =" + resultCode);
			}
		};


		// Each call starts a new thread that prepares a Looper and loops after the SDK calls.
		// Nothing quits the loop, so the thread keeps running.
		Thread tsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				LebianSdk.checkUpdate(context, md5);
				LebianSdk.queryUpdate(context, callback, null);
				Looper.loop();
			}
		});
		tsThread.start();
	}
}
