package com.obleria.zalvovex.fonts.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obleria.zalvovex.fonts.apply.FontApplier;
import com.obleria.zalvovex.fonts.bean.FontInfo;
import com.obleria.zalvovex.fonts.download.CompleteDownloadCallback;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.ViewDownloadCallback;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.webview.StateJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AutoUseFontService extends Service {

    public final String tag = "AutoUseFontService";

    public boolean timerStarted = false;

    private Timer timer;

    public static boolean running = false;

    private int retryCount = 0;

    private DownloadInfo currentDownload = null;

    private ArrayList<String> fontJsonList = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 101:
                    // 字体列表请求完成, 逐个下载
                    for (int i = 0; i < fontJsonList.size(); i++) {
                        String json = fontJsonList.get(i);
                        downloadAndUse(json, i);
                    }
                    break;

                case 1008:
                    // 这里需要判断是否切换进去
                    retryCount ++;
                    handler.removeMessages(1008);

                    if (currentDownload.getFileName().contains(FontUtil.getSystemFontName())) {
                        JSON.toJSONString(new StateJson(currentDownload.getVersionId(), "5", "100"));

                        Intent intent = new Intent();
                        intent.setAction("com.bravetix.lovely.usefontsuccess");

                        sendBroadcast(intent);

                        retryCount = 0;
                    } else {
                        if (retryCount < 5) {
                            handler.sendEmptyMessageDelayed(1008, 200);
                        } else {
                            retryCount = 0;
                        }
                    }

                    break;
            }

        }
    };

    public AutoUseFontService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        boolean needSwitchFont = PrefsUtil.getBooleanWithDefault(this.getApplicationContext(), "need_switch_font", false);

        if (needSwitchFont) {
            if (intent != null) {
                String action = intent.getAction();

                long delay = intent.getLongExtra("delay", 1000 * 60 * 60 * 24);
                long period = intent.getLongExtra("period", 1000 * 60 * 60 * 24);

                if (!TextUtils.isEmpty(action)) {
                    // start

                    if (action.equals("start")) {
                        scheduleTimer(delay, period);
                    }

                }
            }

            return super.onStartCommand(intent, flags, startId);

        } else {
            return super.onStartCommand(intent, flags, startId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void scheduleTimer(long delay, long period) {

        if (period < 1000L * 60 * 60 * 100) {
            period = 1000L * 60 * 60 * 100;
        }

        if (!timerStarted) {

            long startTime = PrefsUtil.getLongWithDefault(this.getApplicationContext(), "startTime", 0);
            long currentTime = System.currentTimeMillis();

            if (startTime != 0 && currentTime > startTime) {

                long passTime = currentTime - startTime;

                if (passTime < delay) {
                    // 未到第一次执行的时间
                    delay = delay - passTime;
                    Log.i(tag, "delay1 " + delay);

                } else if (passTime > delay) {
                    // 已超过一次执行时间

                    long passCircleTime = passTime - delay;
                    long times = passCircleTime % period;

                    delay = period - times;
                    Log.i(tag, "delay2 " + delay);
                }
            }

            timer = new Timer();
            timer.schedule(autoUseTask, delay, period);
            timerStarted = true;

            if (startTime == 0) {
                PrefsUtil.putLong(this.getApplicationContext(), "startTime", currentTime);
            }
        }

    }

    TimerTask autoUseTask = new TimerTask() {
        @Override
        public void run() {

            String versionId = getRandomVersionId();

            if (!TextUtils.isEmpty(versionId)) {
                // 如果已下载字体,进行随即切换
                useFont(versionId);

            } else {
                if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                    requestFontList();
                } else {
                    Log.e(tag, "The network is't wifi.");
                }
            }
        }
    };

    /**
     * 判断是否需要进行随机切换, 根据开关判断
     */
    public static void startAutoUse(Context context) {

        boolean needSwitchFont = PrefsUtil.getBooleanWithDefault(context, "need_switch_font", false);

        if (needSwitchFont) {
            long delay = PrefsUtil.getLongWithDefault(context, "delay_auto_use_font", 1000 * 60 * 60 * 24);
            long period = PrefsUtil.getLongWithDefault(context, "period_auto_use_font", 1000 * 60 * 60 * 24);

            // start
            Intent startServiceIntent = new Intent(context, AutoUseFontService.class);
            startServiceIntent.putExtra("delay", delay);
            startServiceIntent.putExtra("period", period);
            startServiceIntent.setAction("start");

            context.startService(startServiceIntent);
        }

    }

    /**
     * 开关打开时重新开启随机切换
     */
    public static void restartAutoUse(Context context) {

        boolean needSwitchFont = PrefsUtil.getBooleanWithDefault(context, "need_switch_font", false);
        if ( needSwitchFont) {
            stopAutoUse(context);
            startAutoUse(context);
        }

    }

    public static void stopAutoUse(Context context) {
        Intent stopServiceIntent = new Intent(context, AutoUseFontService.class);
        context.stopService(stopServiceIntent);
        PrefsUtil.putLong(context, "startTime", 0);
    }

    public void useFont(String versionId) {
        Log.i(tag, "startUseFont");

        DownloadManager manager = DownloadManager.getInstance();
        FontInfo fontInfo = new FontInfo();

        DownloadInfo downloadInfo = manager.findByVersionId(versionId);
        fontInfo.fontPath = downloadInfo.getFontSavePath();
        String fontName = downloadInfo.getFontName();
        if (fontName.contains("obleria ")) {
            fontName = fontName.replace("obleria ", "");
        }
        fontInfo.fontName = fontName;

        applyFontFile(downloadInfo);

        prepareFontFile(downloadInfo);
    }

    private void applyFontFile(DownloadInfo downloadInfo) {
        try {
            FontApplier fontApplier = new FontApplier(this);
            fontApplier.applyFont(downloadInfo.getFontSavePath());

            retryCount = 0;

            currentDownload = downloadInfo;


            handler.sendEmptyMessageDelayed(1008, 200);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拷贝字体
     */

    private boolean prepareFontFile(DownloadInfo downloadInfo) {
        boolean result = false;

        if (downloadInfo != null) {
            String fontFilePath = downloadInfo.getFontSavePath();
            String sourceFilePath;
            if (fontFilePath.contains("system/font")) {
                String locale = downloadInfo.getLocale();
                sourceFilePath = StorageUtil.getZalvoVexExternalPath(
                        locale + File.separator +
                                downloadInfo.getVersionId()) + File.separator + "xiaomengmei001.ttf";
            } else {
                sourceFilePath = fontFilePath.replace(downloadInfo.getFileName(), "xiaomengmei001.ttf");
            }

            if (!new File(sourceFilePath).exists()) {
                result = FileUtil.copy(fontFilePath, sourceFilePath);
            } else {
                result = true;
            }
        }
        return result;
    }

    public String getRandomVersionId () {
        List<DownloadInfo> finished = DownloadManager.getInstance().getFinishedDownloadsForLocale();
        // 去掉系统字体
        List<DownloadInfo> candidates = new ArrayList<>();
        for (int i = 0; i < finished.size(); i ++) {
            if (!finished.get(i).getFileName().contains(FontUtil.getSystemFontName())) {
                Log.i(tag, finished.get(i).getFileName());
                candidates.add(finished.get(i));
            }
        }

        if (candidates.size() == 0) {
            return null;
        } else {
            int position = new Random().nextInt(candidates.size());
            return candidates.get(position).getVersionId();
        }
    }

    private void requestFontList() {
        fontJsonList = new ArrayList<>();
        String requestUrl = "http://203.0.113.10:9092/cloudfontapp/yqfont/getFontList?method=recommend&lang="
                + Locale.getDefault().getLanguage()
                + "_" + Locale.getDefault().getCountry();

        Log.i(tag, "requestUrl:" + requestUrl);

        RequestParams requestParams = new RequestParams(requestUrl);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String jsonStr = jsonObject.optString("Response");
                    JSONObject response = new JSONObject(jsonStr);
                    JSONArray jsonArray = response.optJSONArray("body");

                    for (int i = 0; i < jsonArray.length(); i ++) {
                        JSONObject font = jsonArray.optJSONObject(i);
                        fontJsonList.add(font.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i(tag, "DOWNLOAD_FONT_JSON_FINISHED");
                handler.sendEmptyMessage(101);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(tag, "getJsonInfoForDownload error!" + ex.getMessage());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });


    }

    private void downloadAndUse(String fontJson, int position) {

        try {
            JSONObject fontJsonObj = new JSONObject(fontJson);
            DownloadManager manager = DownloadManager.getInstance();
            DownloadInfo downloadInfo = manager.parseDownloadInfo(fontJsonObj, AutoUseFontService.this);

            CompleteDownloadCallback downloadCallback = new CompleteDownloadCallback(new ViewDownloadCallback(null, downloadInfo)) {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);

                    if (position == 0) {
                        // 随机切换到任意 主要是个标记
                        String versionId = getRandomVersionId();
                        if (!TextUtils.isEmpty(versionId)) {
                            // 如果已下载字体,进行随即切换
                            useFont(versionId);
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e(tag, String.valueOf(ex.getMessage()));
                }
            };

            manager.startDownloadWithCallback(this, downloadInfo, downloadCallback, 0);

            manager.saveH5Json(fontJson, downloadInfo.getVersionId());


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
