package com.obleria.zalvovex.fonts.service;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obleria.zalvovex.fonts.application.AppServiceManager;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.connectivity.BootCounter;
import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.manager.OnStatusListener;
import com.obleria.zalvovex.fonts.manager.PermissionGranter;
import com.obleria.zalvovex.fonts.manager.PermissionManager;
import com.obleria.zalvovex.fonts.manager.PermissionRequester;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.upgrade.DownloadCompleteListener;
import com.obleria.zalvovex.fonts.upgrade.DownloadInfo;
import com.obleria.zalvovex.fonts.upgrade.DownloadTaskManager;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.util.List;

import org.xutils.ex.DbException;


public class StartService extends Service {
    private Handler exitHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    exitHandler.removeMessages(1);
                    stopSelf();
                    break;
            }
        }
    };
    public StartService() {
    }


    private PermissionRequester permissionRequester = null;
    private DeviceInfos deviceInfos = null;

    private OnStatusListener initCallback = new OnStatusListener() {
        @Override
        public void onStatus(int status) {
            if (status == 0) {
                checkUpgrades();
            }
        }
    };

    private DownloadCompleteListener upgradeListener = null;

    @Override
    public void onCreate() {
        super.onCreate();

        deviceInfos = DeviceInfos.getInstance((Application) getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.lovely.fonts.INIT")) {
                    new PermissionGranter(this, new OnStatusListener() {
                        @Override
                        public void onStatus(int status) {
                            deviceInfos.getImei();
                            deviceInfos.getImsi();

                            CloudReporter.getInstance((FontsApplication) getApplicationContext()).updateUser(null, null, null, deviceInfos.getImsi(), deviceInfos.getImei(), null, null);

                        }
                    }).grantPermission(Manifest.permission.READ_PHONE_STATE);
                    new PermissionGranter(this, new OnStatusListener() {
                        @Override
                        public void onStatus(int status) {
                            CloudReporter.getInstance((FontsApplication) getApplicationContext()).updateUser(null, null, deviceInfos.getReserved(), null, null, null, null);
                        }
                    }).grantPermission(Manifest.permission.GET_ACCOUNTS);

                    // start gp polling
                    if (CtaPermission.getInstance(getApplicationContext()).isNetworkAllowed()) {
                        boolean gapSwitch = PrefsUtil.getBooleanWithDefault(getApplicationContext(), "gap_switch", false);
                        if (gapSwitch) {
                            AppServiceManager appServiceManager = AppServiceManager.getInstance((Application) getApplicationContext());
                            Log.i("StartService", "yiqifonts post init");
                            appServiceManager.startPolling();
                        }
                    }

                    refreshFonts();

                    //获取上次记录流量
                    NetworkUtils.updateFlowTotal(this);
                    //获取Ad_ID
                    DeviceInfos.getInstance(FontsApplication.getApplication()).fetchAdvertId();

                    if (PermissionManager.getInstance().ensureStorageDir()) {
                        checkUpgrades();
                    }
                    exitHandler.sendEmptyMessageDelayed(1, 5000);

                } else if ("com.lovely.fonts.BOOT_COMPLETED".equals(action)) {
                    BootCounter.getInstance(this).incrementBootTimes(null);
                } else if ("com.zalvovex.action.pus".equals(action)) {
                    CloudReporter reporter = CloudReporter.getInstance((FontsApplication)this.getApplicationContext());
                    if(reporter != null){
                        reporter.updateUserInfo();
                    }
                }
            }
        }
        return START_STICKY;
    }

    private void refreshFonts() {
        if (NetworkUtils.isNetworkConnected(this)) {
            if (CtaPermission.getInstance(this).isNetworkAllowed()){
                AppServiceManager appServiceManager = AppServiceManager.getInstance((Application) getApplicationContext());
                appServiceManager.init();
                appServiceManager.uploadData();
            }

        } else {
            registerNetworkCallback();
        }
    }

    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Apply android N network changing callback
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    if (NetworkUtils.isNetworkConnected(StartService.this)) {
                        if (CtaPermission.getInstance(StartService.this).isNetworkAllowed()) {
                            AppServiceManager appServiceManager = AppServiceManager.getInstance((Application) getApplicationContext());
                            appServiceManager.init();
                            appServiceManager.uploadData();
                        }
                    }
                }
            };

            try {
                manager.registerNetworkCallback(request, callback);
                manager.requestNetwork(request, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkUpgrades() {
        if (NetworkUtils.isWifiConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadTaskManager dm = DownloadTaskManager.getInstance();
                    List<DownloadInfo> data = dm.getDownloads();
                    if (data != null && data.size() > 0) {
                        int count = data.size();
                        for (int i = 0; i < count; i++) {
                            DownloadInfo info = data.get(i);
                            try {
                                dm.startDownload(info.getUrl(), info.getExtraData(), true, true);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();

        }
    }
}
