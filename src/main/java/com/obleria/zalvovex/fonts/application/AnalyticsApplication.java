/*
 * Adds analytics on top of the base application when the process starts. onCreate initialises
 * Firebase and lazily builds a Google Analytics tracker. Preference flags make the version event,
 * the new-user event and the stored google_id upload each fire once, not on every launch. It then
 * sets up the crash handler, the network flag that later gates the Firebase user properties, and a
 * background busybox copy, and only then runs the base class's onCreate and the Facebook SDK. The
 * FcmAnalytics field is assigned early in onCreate, and the private helper that reuses it must run
 * after that.
 */
package com.obleria.zalvovex.fonts.application;

import android.text.TextUtils;
import android.util.Log;

import com.ekesoo.font.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.crash.CrashHandler;
import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.custom.ReflectionUtil;
import com.obleria.zalvovex.fonts.manager.LauncherIconManager;
import com.obleria.zalvovex.fonts.service.ServiceEnvironment;
import com.obleria.zalvovex.fonts.utils.FontFileUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link Tracker}.
 */
public class AnalyticsApplication extends FontsApplication {

    /**
     * Created on the first call to getDefaultTracker and kept for the life of the process; the
     * method is synchronized so two threads can't each build one.
     */
    private Tracker mTracker;
    private FcmAnalytics fcmAnalytics;
    /**
     * Read from the user_exist preference in onCreate; false means the first-install event has not
     * been sent yet.
     */
    private boolean userExists = false;
    private String beforeVersion = "1.0";//用户升级 前的版本
    /**
     * Changing this value makes every device whose stored fcm_version differs log the new value
     * once, on its next launch.
     */
    private String currentVersion = "1.1";//用户升级 后的版本


    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The uid is set only when the tracker is built, so every hit from it carries the same
        // installation id.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_trackers);
            mTracker.set("&uid", InstallationManager.getInstance(this).getInstallationId());  //获取UID
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {

        // Firebase is initialised before FcmAnalytics.getInstance is called further down.
        FirebaseApp.initializeApp(this);
        LauncherIconManager.updateLauncherIconState(this);

        // Calling this here forces the tracker into existence; t is then used for the
        // first-install hit below.
        Tracker t = getDefaultTracker();
        fcmAnalytics = FcmAnalytics.getInstance(this);

        /**
         * 若用户升级前后的版本号不同、则发送数据包
         */
        String fcmVersion = PrefsUtil.getStringWithDefault(this, "fcm_version", beforeVersion);
        // On first launch nothing is stored, so fcmVersion is beforeVersion "1.0", which differs from
        // currentVersion "1.1". A fresh install therefore also logs and stores "1.1", and later
        // launches match and skip this.
        if (!TextUtils.isEmpty(fcmVersion)) {
            if (!fcmVersion.equals(currentVersion)) {
                fcmVersion = this.currentVersion;
                fcmAnalytics.logContentSelect("fcm_version", fcmVersion);
                PrefsUtil.putString(this, "fcm_version", fcmVersion);
            }
        }
        /**
         * 上传用户的安装数量-timer
         */
        userExists = PrefsUtil.getBooleanWithDefault(this, "user_exist", false);//初始化用户是否存在
        // The flag is written only after the hit and the Firebase event are queued, so the install
        // is reported once unless the preferences are cleared.
        if (!userExists) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("newuser")
                    .setAction("User ID  Sign In")//首次安装需要统计的项目
                    .build());
            fcmAnalytics.logContentSelect("install_id2", InstallationManager.getInstance(this).getInstallationId());
            PrefsUtil.putBoolean(this, "user_exist", true);
        }

        // The crash handler is on by default; storing false under shouldStartCrashHandle turns it
        // off from the next launch.
        if (PrefsUtil.getBooleanWithDefault(this, "shouldStartCrashHandle", true)) {
            CrashHandler.getInstance().init(this);
        }

        ReflectionUtil reflectionUtil = new ReflectionUtil(this);
        // This resource flag is handed to CtaPermission, and CtaPermission's answer is read again
        // below to decide whether Firebase user properties are sent.
        boolean isCta = reflectionUtil.getBooleanForIdentifier(this, "config_fonts_cta_supported");
        Log.i("LovelyFontApp", "zalvovex isCta=" + isCta);
        CtaPermission.getInstance(this).updateNetworkAllowed(isCta);

        // copyBusybox starts its own thread, so onCreate does not wait for the copy.
        if (ServiceEnvironment.getInstance(this).isFallbackNeeded()) {
            copyBusybox();
        }

        //初始化父类FontsApplication
        super.onCreate();

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        if (CtaPermission.getInstance(this).isNetworkAllowed()) {
            initFirebaseAnalytics();
        }

        /**
         * 如果数据还没上传，则上传googleId
         */
        String googleId = PrefsUtil.getStringWithDefault(getApplicationContext(), "google_id", "");
        boolean hasUpload = PrefsUtil.getBooleanWithDefault(getApplicationContext(), "has_upload", false);
        // An empty google_id means nothing to send yet; has_upload then stays false, so a later
        // launch with a stored id still sends it once.
        if (googleId.length() > 0 && !hasUpload) {
            FcmAnalytics.getInstance(getApplicationContext()).sendTokenParts(googleId);
            PrefsUtil.putBoolean(getApplicationContext(), "has_upload", true);
        }

        /**
         * 判断储存是否允许使用facebook的广告
         */
        PrefsUtil.putBoolean(this, "load_FacebookAds_allowed", true);

        /**
         * 初始化 关闭 开屏广告的Facebook广告
         */
        PrefsUtil.putBoolean(this, "showOpenScreenNativeAds", false);

    }


    /**
     * 初始化Firebase的Als统计
     */
    private void initFirebaseAnalytics() {

        // MCC and MNC are joined as mcc/mnc, so a device with no SIM reports 0/0.
        String property = DeviceInfos.getInstance(this).getSimMcc() + "/" + DeviceInfos.getInstance(this).getSimMnc();
        fcmAnalytics.logUserProperty("sp", property);
        property = DeviceInfos.getLocale();
        fcmAnalytics.logUserProperty("language", property);
        // This is the stored CHANNEL value, the lower-cased manifest value, or yiqi as the last
        // fallback.
        property = DeviceInfos.getInstance(this).getChannel();
        fcmAnalytics.logUserProperty("channel", property);
    }

    /**
     * copy busybox binary.
     */
    private void copyBusybox() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checking for the file first means the raw resource is copied only when it is
                    // missing.
                    File busyboxFile = new File(getFilesDir() + File.separator + "busybox");
                    if (!busyboxFile.exists()) {
                        FontFileUtil.copyRawResourceToFile(R.raw.busybox, "busybox", AnalyticsApplication.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
