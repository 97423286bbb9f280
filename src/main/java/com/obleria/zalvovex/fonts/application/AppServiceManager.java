/*
 * A process-wide singleton that applies the saved font and theme, limits user-data uploads to a
 * stored interval in hours, limits ad-status fetches to one per ten minutes, and starts the
 * polling service. getInstance rebinds the application on every call, and that application must be
 * a FontsApplication because setApplication casts it.
 */
package com.obleria.zalvovex.fonts.application;

import android.app.Application;
import android.content.Intent;

import com.obleria.zalvovex.fonts.data.FontManager;
import com.obleria.zalvovex.fonts.data.ThemeManager;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.upgrade.FontUManagerService;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.util.Date;

public class AppServiceManager {

	private static AppServiceManager instance = null;

	private FontsApplication application = null;

	/**
	 * Not synchronized: the instance is created on the first call, and the application it holds is
	 * replaced on every call.
	 */
	public static AppServiceManager getInstance(Application application) {
		if (instance == null) {
			instance = new AppServiceManager();
		}
		instance.setApplication(application);
		return instance;
	}

	private AppServiceManager() {

	}

	public void setApplication(Application application) {
		this.application = (FontsApplication) application;
	}

	public void init() {
		FontManager.getInstance().applyFont(application);
		ThemeManager.getInstance().useTheme(application);
	}


	public void uploadData() {
		if (NetworkUtils.isNetworkConnected(application)) {
			final long now = new Date().getTime();
			final long lastUpload = PrefsUtil.getLongWithDefault(application, "upload_date", 0);
			// registerUser runs on a worker thread, while fetchGapSwitch runs on the calling
			// thread right after that thread is started.
			if (shouldUpload(lastUpload, now)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						CloudReporter.getInstance(application).registerUser(lastUpload, now);
					}
				}).start();
				CloudReporter.getInstance(application).fetchGapSwitch();
			}


		}
	}

	/**
	 * Returns true on a first run (lastUpload is 0) or once at least interval whole hours have
	 * passed. With the default of 3, a gap of 2.9 hours divides down to 2 and is skipped, while
	 * 3.0 hours gives 3 and uploads. If the clock went back so that now is before lastUpload,
	 * upload_date is reset to now and nothing is sent.
	 */
	private boolean shouldUpload(long lastUpload, long now) {
		int interval = PrefsUtil.getIntWithDefault(application, "upload_interval", 3);
		if (lastUpload != 0) {
			if (now < lastUpload) {
				PrefsUtil.putLong(application, "upload_date", now);
				return false;
			} else {
				long delta = (now - lastUpload) / (60 * 60 * 1000);
				if (delta < interval) {
					return false;
				}
			}
		}
		return true;
	}


	/**
	 *时间控制开屏广告请求，10分钟只有请求一次。
	 * @return boolean
	 */
	public boolean isAdControlExpired() {
		long time = new Date().getTime();
		long lastTime = PrefsUtil.getLongWithDefault(FontsApplication.getApplication(), "adcontrol_time_key", 0);
		// 600000 ms is ten minutes; a stored time of 0 means no request was recorded, so it counts
		// as expired.
		if (lastTime == 0 || (time - lastTime) > 600000) {
			return true;
		} else {
			return false;
		}
	}

	public void startPolling() {
		// Start polling
		Intent intent = new Intent(application, FontUManagerService.class);
		intent.setAction("com.zalvovex.POLLING_INIT");
		application.startService(intent);

		FontManager.getInstance().restoreFont(application);
	}
}
