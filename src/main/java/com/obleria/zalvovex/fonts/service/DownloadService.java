package com.obleria.zalvovex.fonts.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.utils.ResourceHelper;

import java.io.File;
import java.util.HashMap;

public class DownloadService extends Service {

    private DownloadManager downloadManager;
    private long downloadId = -1;
    private HashMap<Long, CloudFontFile> downloadFiles = new HashMap<>();

    private CloudFontFile fontFile;
    private String fontPrefix;

    public DownloadService() {
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("font_file")) {
            fontFile = (CloudFontFile) intent.getSerializableExtra("font_file");
            if (fontFile == null || fontFile.getURL() == null) {
                if (downloadFiles.isEmpty()) {
                    stopSelf();
                }
            } else {
                fontPrefix = fontFile.getFileName().split("-")[0];
                startDownload();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                onDownloadComplete((int) downloadId);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, ResourceHelper.getStringForIdentifier(context, "check_network"), Toast.LENGTH_SHORT).show();
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                if (ids != null && ids.length > 0) {
                    long clickId = ids[0];
                    if (downloadFiles.containsKey(clickId)) {
                        CloudFontFile currentFile = downloadFiles.get(clickId);
                        String packageName = context.getPackageName();
                        ComponentName componentName = new ComponentName(packageName, "com.obleria.zalvovex.fonts.activity.FontActivity");
                        Intent fontIntent = new Intent();
                        fontIntent.setComponent(componentName);
                        fontIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundleFile = new Bundle();
                        bundleFile.putSerializable("tag", currentFile);
                        fontIntent.putExtras(bundleFile);
                        DownloadService.this.startActivity(fontIntent);
                    }
                }
            }
        }
    };

    private void setDestination(String path, DownloadManager.Request request, String filename) {
        request.setDestinationUri(Uri.parse("file://" + path + File.separator + filename));
    }

    private void startDownload() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fontFile.getURL()));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        String path = StorageUtil.getZalvoVexExternalPath(fontFile.getLocale());
        // Without external storage there is nowhere to save the font, so the request is dropped.
        if (path == null) {
            if (downloadFiles.isEmpty()) {
                stopSelf();
            }
            return;
        }


        setDestination(path, request, fontFile.getFileName() + ".tmp");
        request.setTitle(fontFile.getName());
        request.setVisibleInDownloadsUi(false);
        this.downloadId = downloadManager.enqueue(request);
        downloadFiles.put(this.downloadId, fontFile);
        PrefsUtil.putLong(this, fontPrefix, this.downloadId);
    }

    private void onDownloadComplete(long downloadId) {
        int[] bytesAndStatus = queryDownloadStatus(downloadId);
        if (bytesAndStatus != null && bytesAndStatus.length > 0) {
            switch (bytesAndStatus[0]) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (downloadFiles.containsKey(downloadId)) {
                        fontFile = downloadFiles.get(downloadId);
                        if (fontFile != null && fontFile.getFile() != null) {
                            String tmpFilePath = fontFile.getFile().getAbsolutePath()+".tmp";
                            boolean renamed = new File(tmpFilePath).renameTo(new File(tmpFilePath.replace(".tmp","")));
                            if (renamed) {
                                sendBroadcast(new Intent("com.bravetix.lovely.update_onlinefont"));
                                if (downloadFiles.containsKey(downloadId)) {
                                    downloadFiles.remove(downloadId);
                                }
                            }


                        }
                        CloudReporter.getInstance((FontsApplication) getApplicationContext())
                                .reportFontDownload(fontFile.getName(), fontFile.getId(), "0");

                        if (downloadFiles.isEmpty()) {
                            stopSelf();
                        }
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    downloadManager.remove(downloadId);
                    if (downloadFiles.containsKey(downloadId)) {
                        fontFile = downloadFiles.remove(downloadId);
                        CloudReporter.getInstance((FontsApplication) getApplicationContext()).reportFontDownload(fontFile.getName(), fontFile.getId(), "1");
                    }
                    if (downloadFiles.isEmpty()) {
                        stopSelf();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private int[] queryDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        int[] bytesAndStatus = null;
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

            bytesAndStatus = new int[] { status, downloaded, total };
        }

        return bytesAndStatus;
    }
}
