/*
 * Base application that sets up shared services as the process starts. attachBaseContext records
 * the static instance and starts the plugin manager. onCreate loads the native library when
 * needed, configures the cloud font catalog with the channel, watches the two font folders and may
 * request the ad status. It then starts the font start service, the plugin upgrade and, on newer
 * systems, a scheduled check. Deleting a watched folder kills the whole process.
 */
package com.obleria.zalvovex.fonts.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;

import com.ekesoo.plugin.PluginManager;
import com.obleria.zalvovex.fonts.manager.AlarmScheduler;
import com.obleria.zalvovex.fonts.observer.FileEventListener;
import com.obleria.zalvovex.fonts.observer.FileWatcher;
import com.obleria.zalvovex.fonts.plugin.server.PluginServer;
import com.obleria.zalvovex.fonts.service.CheckService;
import com.obleria.zalvovex.fonts.service.StartService;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.bravetix.fonts.FontsNative;

import org.xutils.x;

import java.io.File;

public class FontsApplication extends Application {

	private static final String KEY = "YOUR_CLOUDFONT_KEY";

	/**
	 * Set in attachBaseContext, before onCreate, so static callers such as
	 * DeviceInfos.getAndroidId can reach it once the base context is attached.
	 */
	private static FontsApplication mApp;

	public static FontsApplication getApplication() {
		return mApp;
	}

	private ActivityManager mActivityManager;
	/**
	 * Both watchers are built with only the DELETE_SELF mask, which reports removal of the watched
	 * folder itself.
	 */
	private final FileWatcher mZalvoVexObserver = new FileWatcher(StoragePaths.zalvoVexDir, FileObserver.DELETE_SELF, false);
	private final FileWatcher mCloudFontObserver = new FileWatcher(StoragePaths.cloudFontDir, FileObserver.DELETE_SELF, false);
	private DeviceInfos mDeviceInfos = null;

	// Kill the process when a watched font directory is deleted.
	private final FileEventListener mFileEvent = new FileEventListener() {
		@Override
		public void onEvent(int eventType, String filePath) {
			switch (eventType) {
			case FileObserver.DELETE:
			// DELETE is handled too, though both watchers are built with the DELETE_SELF mask
			// only.
			case FileObserver.DELETE_SELF: finishProcess(); return;
			default: return;
			}
		}
	};

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mApp = this;
        PluginManager.getInstance(this).init();
    }

    @Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
        // A native type of 3 or more needs the native library, and an init result of 0 or less
        // stops start-up with an exception.
        if (FontsManager.getInstance(this).detectNativeType() >= 3) {
			if (FontsNative.initialize() <= 0) {
                throw new RuntimeException("libFonts.so not found !");
            }
		}
		mDeviceInfos = DeviceInfos.getInstance(this);
		CloudFontCatalog.init(getApplicationContext(), KEY);
		CloudFontCatalog.setFontsType(4);// 指定apk渠道
		CloudFontCatalog.setChannel(mDeviceInfos.getChannel());
		// getChannel's result is never empty here, since it falls back to yiqi, so CHANNEL is
		// written on every start and later getChannel calls return it first.
		if (mDeviceInfos.getChannel() != null && mDeviceInfos.getChannel().length() > 0) {
			PrefsUtil.putString(this.getApplicationContext(), "CHANNEL", mDeviceInfos.getChannel());
		}
		// The watched folders are made first: a folder that is missing can't be watched.
		new File(StoragePaths.cloudFontDir).mkdirs();
		mZalvoVexObserver.setListener(mFileEvent);
		mZalvoVexObserver.startWatching();
		mCloudFontObserver.setListener(mFileEvent);
        mCloudFontObserver.startWatching();
		// The ad status is fetched only when the device is online and AppServiceManager's
		// ten-minute window has passed.
		if (NetworkUtils.isNetworkConnected(this)) {
			if (AppServiceManager.getInstance(this).isAdControlExpired()) {
				CloudReporter.getInstance(this).fetchAdStatus(true);
			}
		}

		startFontStartService();
        PluginServer.getInstance().continueUpgrade(this);
        // The check is scheduled only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CheckService.schedule(this, AlarmScheduler.debugMode);
        }
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// The system calls onTerminate only in emulated process environments, not on real devices,
		// so this cleanup can't be relied on at shutdown.
		mZalvoVexObserver.stopWatching();
		mCloudFontObserver.stopWatching();
		AlarmScheduler.setDebugMode(false);
	}

	private void startFontStartService() {
		Intent intent = new Intent(FontsApplication.this, StartService.class);
		intent.setAction("com.lovely.fonts.INIT");
		startService(intent);
	}

	/**
	 * The ActivityManager is fetched once and kept. The method first asks the system to kill this
	 * package's background processes, then ends the current process by its pid.
	 */
	private void finishProcess() {
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
		mActivityManager.killBackgroundProcesses(getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
