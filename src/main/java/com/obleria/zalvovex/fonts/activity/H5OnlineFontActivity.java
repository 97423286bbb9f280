/*
 * Hosts a web page that lists an online font and lets that page drive font downloads and font use
 * through a JavaScript bridge. The page calls the @JavascriptInterface methods on the bridge
 * thread, and those calls either post codes to the main-thread handler or answer at once with a
 * JSON state built from the DownloadManager record. Progress and state flow back to the page
 * through updateDownloadStatus, which runs a JavaScript function on the UI thread. Receivers
 * registered in onStart and removed in onStop carry download changes and package installs into the
 * same path. The fontInfo field is the shared "current font" that most of these steps read and
 * replace.
 */
package com.obleria.zalvovex.fonts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ekesoo.font.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.apply.FontApplier;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.custom.FontTipDialogs;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.guide.DensityUtil;
import com.obleria.zalvovex.fonts.manager.UseFontManager;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.service.ServiceEnvironment;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.ui.ProgressWebView;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.ui.UpopupWindow;
import com.obleria.zalvovex.fonts.utils.FontFileRegistry;
import com.obleria.zalvovex.fonts.utils.FontFileUtil;
import com.obleria.zalvovex.fonts.utils.FontInstaller;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;
import com.obleria.zalvovex.fonts.utils.LoginIconStore;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.webview.FontState;
import com.obleria.zalvovex.fonts.webview.FontWebViewClient;
import com.obleria.zalvovex.fonts.webview.LoadListener;
import com.obleria.zalvovex.fonts.webview.StateJson;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * Activity behind the font detail page: it owns the web view, bridges page calls to
 * DownloadManager and the font appliers, and shows an offline panel when loading fails or times
 * out.
 */
public class H5OnlineFontActivity extends BaseActivity implements LoadListener {
    /**
     * Message codes for the handler; 1 to 5 are handled below, while 101 (load timeout) and 8
     * (font-use polling) are private codes used alongside them.
     */
    public static final int SHOW_WEBVIEW = 1;
    public static final int HIDE_WEBVIEW = 2;
    public static final int REFRESH_WEBVIEW = 3;
    public static final int START_DOWNLOAD = 4;
    public static final int PAUSE_DOWNLOAD = 5;
    public static final int SHOW_DOWNLOAD_WINDOW = 6;
    public static final int FONT_USE_SUCCESS = 7;
    /**
     * Permission request codes; they tell onRequestPermissionsResult whether the storage grant
     * should resume a pending download (0) or a pending font use (1).
     */
    public static final int COPY_TTF_TO_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;
    protected boolean networkAvailable;
    private String url;
    private ProgressWebView webView;
    private ProgressBar progressBar;
    private TextView backButton;
    private TextView titleText;
    private View titleBar;
    private FcmAnalytics analyticsTracker;
    private UpopupWindow menuPopup;
    private Tracker tracker;
    /**
     * Package watched by packageReceiver; an install of exactly this package sets fontInstalled
     * and opens a follow-up dialog.
     */
    private String fontPackageName = "com.monotype.android.font.foundation";
    /**
     * Set by packageReceiver after the watched package is installed; handed to UseFontManager when
     * the container path is not available.
     */
    private boolean fontInstalled = false;
    private CallbackManager callbackManager;
    private DownloadInfo fontInfo;
    private ThemeUtil themeUtil;
    private DownloadManager downloadManager;
    private boolean fontApplying = false;
    /**
     * Both flags are read once in onCreate. defContainerAvailable picks the font-use path, and
     * apkMode makes parseDownloadInfo ask for an .apk file instead of a .ttf file.
     */
    private boolean defContainerAvailable = false;
    private boolean apkMode = false;
    private String fontLabel;
    /**
     * Holds the last state answered to the page by getFont; it starts with placeholder values
     * until the first such call.
     */
    private StateJson stateJson=new StateJson("1","2","3");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeUtil = ThemeUtil.getInstance();
        setTheme(themeUtil.getThemeId(this));
        mOrientationPortrait = themeUtil.isPortraitOrientation(this);
        themeUtil.applyChannel(this, true);
        fontInstaller = FontInstaller.getInstance(this);
        // The handler field is already set here because field initializers run before onCreate;
        // the installer can post messages back to this activity through it.
        fontInstaller.setHandler(handler);
        setContentView(R.layout.h5_activity_font);
        networkAvailable = NetworkUtils.isNetworkConnected(this);
        // Views must be found before loadPage, which needs webView and progressBar, and
        // initAnalytics must run before the tracker calls at the end of onCreate.
        initViews();
        initAnalytics();
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle)
            {
                // The page address comes only from the "url" extra; when it is missing, url stays
                // null and the start-page check in doUpdateVisitedHistory never matches.
                url = bundle.getString("url", null);
            }
        }

        downloadManager=DownloadManager.getInstance();
        loadPage();
        TitleBarHelper.styleTitleText(titleText, this);
        // On right-to-left locales the back arrow is turned by 180 degrees so it points toward the
        // leading edge.
        if (LocaleUtils.isRightToLeft()) {
            backButton.setRotation(backButton.getRotation()+180);
        }
        applyTitleBarTheme();
        menuPopup = new UpopupWindow(this);
        menuPopup.setActivity(this);
       // These flags are set after loadPage has started, so they are ready before the page can
       // call download or useFont.
       defContainerAvailable= ServiceEnvironment.getInstance(this).isDefContainerAvailable();
        apkMode=ServiceEnvironment.getInstance(this).isRomSupported();
        tracker.setScreenName("H5 Detail Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
    public void registerDownloadReceiver(){
        IntentFilter intentFilter = new IntentFilter("com.bravetix.lovely.downloadchange");
        registerReceiver(downloadReceiver, intentFilter);

    }
    /**
     * Looks up the title bar, offline panel and web view, wires the bridge, and makes the refresh
     * button reload the page.
     */
    private void initViews() {
        titleText = (TextView)findViewById(R.id.title_tab_text);
        titleBar = findViewById(R.id.title_bar);
        backButton = (TextView) findViewById(R.id.title_tab_back);
        wifiLayout = (RelativeLayout)findViewById(R.id.h5_wifi_rl);
        wifiLayout.setVisibility(View.GONE);
        refreshButton = (Button)findViewById(R.id.h5_refresh);
        webView = (ProgressWebView) findViewById(R.id.wb_detail);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar)findViewById(com.facebook.R.id.progress_bar);
        // The bridge and clients are attached before any URL is loaded, so the first page already
        // sees the interface.
        bindWebView();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });
    }

    private void applyTitleBarTheme() {
        titleBar.setBackgroundColor(Color.WHITE);
        backButton.setBackgroundResource(R.drawable.back_left_black);
        titleText.setTextColor(Color.BLACK);
        TitleBarHelper.styleTitleBar(titleBar, this);
    }

    /**
     * Sets up Google Analytics, the Facebook SDK and FcmAnalytics, and records one
     * "detail_browser" selection each time the activity is created.
     */
    private void initAnalytics() {
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        FacebookSdk.sdkInitialize(getApplicationContext());
        analyticsTracker = FcmAnalytics.getInstance(this);
        analyticsTracker.logContentSelect("detail_browser",null);
        Log.i("lt_debug", "detail_browser");
        // The CallbackManager and ShareDialog are paired here so that share results reach
        // shareCallback.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);

    }

    /**
     * Clears the current page body, shows the spinner, then loads url when online or shows the
     * offline panel when not. A load that has not reached 80 percent progress within 30 seconds is
     * turned into loadError by message 101.
     */
    private void loadPage() {
        if (null != webView) {
            // Replacing the body with a space removes the old content while the new load starts.
            webView.loadUrl("javascript:document.body.innerHTML=\" \"");
        }
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (NetworkUtils.isNetworkConnected(this)) {
            if (null != webView) {
                webView.loadUrl(url);
            }
            // 30秒内未加载完成则按加载失败处理
            handler.sendEmptyMessageDelayed(101, 30000L);
        } else {
            // When offline, no timeout is queued; loadError posts HIDE_WEBVIEW, which shows the
            // offline panel at once.
            loadError(400);
        }
    }



    /**
     * One receiver takes the success, change and use-success actions, and a second one takes
     * package installs. Both stay registered from onStart to onStop.
     */
    public void initReceiver(){
        IntentFilter intentFilter = new IntentFilter("com.bravetix.lovely.downloadsuccess");
        intentFilter.addAction("com.bravetix.lovely.downloadchange");
        intentFilter.addAction("com.bravetix.lovely.usefontsuccess");
        // ACTION_PACKAGE_ADDED broadcasts carry a package: URI, so the filter needs this data
        // scheme to match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(downloadReceiver, intentFilter);
        registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the activity returns to the foreground, the current font's state is pushed to
        // the page again, so changes made while it was hidden show up.
        refreshDownloadStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 绑定 WebView
     */
    private void bindWebView() {
        // Only methods marked @JavascriptInterface can be reached from the page, and they run on
        // the WebView bridge thread; that is why the methods that touch views post to the handler
        // or to runOnUiThread.
        if (webView != null) {
            // 设置WebView与Android原生交互
            webView.addJavascriptInterface(this, "UseFontActivity");
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
        }
    }
    @Override
    public void onBack(View view) {
        // Back in the title bar walks the web history first. If the current page link carried
        // backtype=1, or there is no history, it leaves the activity instead.
        if (null != webView && webView.canGoBack()&&!backTypeFlag) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as onBack. The menu key opens the settings
        // popup instead of the system menu.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack() && !backTypeFlag) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initReceiver already covers downloadchange; onStop unregisters downloadReceiver once.
        initReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onDestroy ask FontsManager to stop its service when it is idle, so a
        // service left running by this screen does not outlive it.
        FontsManager.getInstance(getApplicationContext()).stopServiceIfIdle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These must pair one-to-one with the registrations in initReceiver; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        this.unregisterReceiver(downloadReceiver);
        this.unregisterReceiver(packageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed and set to null, so later posted work such as
        // updateDownloadStatus sees null and does nothing.
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
        FontsManager.getInstance(getApplicationContext()).stopServiceIfIdle();
    }

    @JavascriptInterface
    public void download(String json) {
        this.pendingDownloadJson = json;
        // If the page calls twice before the message is handled, the second call overwrites the
        // stored JSON and no second message is queued. Only the latest request starts.
        if(!handler.hasMessages(START_DOWNLOAD)) {
            handler.sendEmptyMessage(START_DOWNLOAD);
        }
    }
    /**
     * Bridge arguments are kept in fields because the handler messages carry no payload and the
     * permission callback must still find the pending download.
     */
    private String pendingDownloadJson=null;
    private String pendingPauseId=null;
    private void startDownloadWithPermission() {
        // On Android 6.0 and later without storage permission, the download waits for
        // onRequestPermissionsResult, which calls startDownload with the same pending JSON when
        // the grant arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }else{
            startDownload(pendingDownloadJson);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode,grantResults);
    }
    /**
     * A grant resumes the action that asked for it, a denial only shows a toast, and any other
     * request code is ignored.
     */
    private void handlePermissionResult( int requestCode, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startDownload(pendingDownloadJson);
                }else {
                    Toast.makeText(this, "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
                }
                break;
            case COPY_TTF_TO_EXTERNAL_STORAGE_REQUEST_CODE:
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startUseFont();
                }else {
                    Toast.makeText(this, "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Parses the page's font JSON into fontInfo, which also makes this font the current one for
     * receivers and useFont. It then queues the download and keeps a copy of the JSON on disk.
     */
    public void startDownload(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            fontInfo = parseDownloadInfo(jsonObject);
            // Without external storage, the page is told the font has state "0" and progress "0"
            // so it can reset its button, and no download is queued.
            if (!StorageUtil.sdCardExist()) {
                sendDownloadState(fontInfo.getVersionId());
                Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            } else {
                String fontFileName = fontInfo.getFileName();
                fontLabel = FontFileRegistry.getFontFamilyName(fontFileName);
                analyticsTracker.logContentSelect("font_download",null);
                analyticsTracker.logContentSelect("font_download",fontLabel);
                try {
                    downloadManager.startDownload(H5OnlineFontActivity.this, fontInfo, null);
                    // The JSON copy is written only after the download was queued without an
                    // exception.
                    saveStateJsonAsync(jsonString,fontInfo.getVersionId());
                } catch (Exception e) {
                    Toast.makeText(H5OnlineFontActivity.this, R.string.addDownloadqueuefail,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Builds a state of "0" with progress "0" for one version id and sends it to the page.
     */
    private void sendDownloadState(String versionId) {
        StateJson stateJson = new StateJson(versionId,"0","0");
        String jsonString = JSON.toJSONString(stateJson);
        updateDownloadStatus(jsonString);
    }

    @JavascriptInterface
    public void pauseDownload(String versionId) {
        this.pendingPauseId=versionId;
        handler.sendEmptyMessage(PAUSE_DOWNLOAD);
    }
    /**
     * A record in the STARTED state is stopped. Any other record is not touched and its current
     * state and progress are sent back to the page, so the page can correct itself. An unknown id
     * does nothing.
     */
    private void pauseDownloadTask(){
        DownloadInfo downloadInfo = downloadManager.findByVersionId(pendingPauseId);
        if (downloadInfo != null && downloadInfo.getState() != DownloadState.STARTED) {
            StateJson stateJson = new StateJson(downloadInfo.getVersionId(),
                    FontState.getFontState(downloadInfo),String.valueOf(downloadInfo.getProgress()));
            String jsonString = JSON.toJSONString(stateJson);
            updateDownloadStatus(jsonString);
        } else if (downloadInfo != null) {
            downloadManager.stopDownload(downloadInfo);
        }
    }
        @JavascriptInterface
    public String getFont(String versionId) throws DbException {
        fontInfo = downloadManager.findByVersionId(versionId);
        StateJson stateJson = null;
        if (fontInfo == null) {
            stateJson = new StateJson(versionId,"0","0");
        } else {
            // When the record's file name contains the current system font name, the font counts
            // as in use and is reported as state "5" with progress "100", whatever its download
            // state.
            if (fontInfo.getFileName().contains(FontUtil.getSystemFontName())){
                stateJson = new StateJson(fontInfo.getVersionId(),"5","100");
            }else if (fontInfo.getState() == DownloadState.STARTED && downloadManager.getCallback(fontInfo) == null) {
                fontInfo.setState(DownloadState.STOPPED);
                downloadManager.update(fontInfo);
                stateJson = new StateJson(fontInfo.getVersionId(), FontState.getFontState(fontInfo), String.valueOf(fontInfo.getProgress()));

            } else {
                stateJson = new StateJson(fontInfo.getVersionId(), FontState.getFontState(fontInfo), String.valueOf(fontInfo.getProgress()));
            }
        }

        String jsonString = JSON.toJSONString(stateJson);
        // The answered state is kept in the field as well as returned.
        this.stateJson=stateJson;
        return jsonString;
    }

    @JavascriptInterface
    public void updateDownloadStatus(final String statusJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // 转义后放入单引号字符串,避免破坏脚本
                    String escaped = statusJson == null ? null
                            : statusJson.replace("\\", "\\\\").replace("'", "\\'");
                    // Backslashes are doubled before quotes are escaped; in the other order the
                    // backslash added before each quote would be doubled too. For example, a'b\c
                    // becomes a\'b\\c. A null status is joined in as the text null.
                    String loadUrl = "javascript:updateDownloadStatus('" + escaped + "')";
                    webView.loadUrl(loadUrl);
                }
            }
        });
    }

    /**
     * Set for each link the page opens; while it is true, back leaves the activity instead of
     * walking the web history.
     */
    private boolean backTypeFlag = false;
    /**
     * Every navigation goes through here: comment links are counted in analytics, the back mode is
     * recorded, and only links on the app's own host load in place.
     */
    FontWebViewClient webViewClient = new FontWebViewClient(this) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("publish/comments?")) {
                analyticsTracker.logContentSelect("allcomment_click",null);
            } else if (url.contains("publish/editcomment?")) {
                analyticsTracker.logContentSelect("fontComment",null);
            }

            // The flag follows only the most recent link, so a later link without backtype=1
            // brings back normal web-history back.
            if (url.contains("backtype=1")) {
                backTypeFlag = true;
            } else {
                backTypeFlag = false;
            }
            if (view != null && url != null && !openedOutside(H5OnlineFontActivity.this, url)) {
                view.loadUrl(url);
            }
            // Returning true always means the WebView never loads a link by itself; links on the
            // app's host load through view.loadUrl and others go to an outside app.
            return true;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);

            // Reaching the starting URL again clears the history, so back from the start page
            // leaves the activity rather than returning to earlier pages.
            if (url.equals(H5OnlineFontActivity.this.url) && webView != null) {
                webView.clearHistory();
            }
        }
    };

    /**
     * Ties the spinner, the web view's visibility and the load timeout to the page's load
     * progress.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != progressBar) {
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            // The web view is hidden at progress 0 or 1 and shown again only when progress is
            // reported as exactly 2. A load that jumps past 2 leaves the view's visibility
            // unchanged.
            if (newProgress <= 1) {
                if (null != webView) {
                    webView.setVisibility(View.INVISIBLE);
                }
            } else if (newProgress == 2) {
                if (null != webView) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
            // Progress of 80 or more counts as loaded and removes every pending timeout message.
            // For example, two loadPage calls queue two 101 messages, and both are removed here.
            if(newProgress >= 80 && handler.hasMessages(101)) {
                handler.removeMessages(101);
            }
            if (wifiLayout!=null){
                wifiLayout.setVisibility(View.INVISIBLE);
            }
                super.onProgressChanged(view, newProgress);
        }


    };
    /**
     * Created on the main thread while the activity is constructed, so every case runs on the UI
     * thread; the bridge and worker threads post here instead of touching views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAUSE_DOWNLOAD:
                    pauseDownloadTask();
                    break;
                case START_DOWNLOAD:
                    startDownloadWithPermission();
                    break;

                case REFRESH_WEBVIEW:
                    reloadPage();
                    break;
                case HIDE_WEBVIEW:
                    showNoNetwork();
                    break;
                case SHOW_WEBVIEW:
                    hideNoNetwork();
                    break;
                // 页面加载超时
                case 101:
                    loadError(400);
                    break;
                case 1007:
                    Toast.makeText(H5OnlineFontActivity.this, R.string.pay_ok, Toast.LENGTH_SHORT).show();
                    reloadPage();
                    break;
                case 1006:
                    Toast.makeText(H5OnlineFontActivity.this, R.string.pay_error, Toast.LENGTH_SHORT).show();
                    break;
                // 轮询字体生效
                case 8:
                    // Polls whether the new font has become the system font: up to five checks 200
                    // ms apart, about one second in all. On check n from 1 to 4 it posts again; on
                    // check 5 it gives up and resets the counter, and a match sends state
                    // "5"/"100" to the page.
                    retryCount++;
                    handler.removeMessages(8);
                    if (fontInfo.getFileName().contains(FontUtil.getSystemFontName())){
                        StateJson inUseState = new StateJson(fontInfo.getVersionId(),"5","100");
                        String inUseJson = JSON.toJSONString(inUseState);
                        updateDownloadStatus(inUseJson);
                        retryCount = 0;
                    }else{
                        if (retryCount < 5) {
                            handler.sendEmptyMessageDelayed(8, 200L);
                        } else {
                            retryCount = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private int retryCount = 0;

    /**
     * Turns download and font-use broadcasts into toasts, page state updates or handler messages.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
                 if("com.bravetix.lovely.downloadsuccess".equals(intent.getAction())){
                Toast.makeText(H5OnlineFontActivity.this, R.string.font_download_success, Toast.LENGTH_SHORT).show();

            }else if("com.bravetix.lovely.downloadchange".equals(intent.getAction())){
                String jsonString = intent.getStringExtra("json");
                String versionId = intent.getStringExtra("id");
                // Change broadcasts for other fonts are dropped, so the page only ever sees
                // progress for the current fontInfo.
                if (fontInfo!=null&&fontInfo.getVersionId().equals(versionId)){
                    updateDownloadStatus(jsonString);

                }
            }else if("com.bravetix.lovely.useapkfont.sucess".equals(intent.getAction())){
                 handler.sendEmptyMessage(FONT_USE_SUCCESS);
                 if(titleText!=null){
                titleText.requestLayout();
                 }

            }else if("com.bravetix.lovely.usefontsuccess".equals(intent.getAction())){
                handler.sendEmptyMessage(FONT_USE_SUCCESS);
            }
        }
    };
    private RelativeLayout wifiLayout;
    private Button refreshButton;

    /**
     * Copies the page's JSON fields into a new DownloadInfo. Any missing key throws JSONException,
     * and the numeric fields arrive as strings that are parsed here.
     */
    private DownloadInfo parseDownloadInfo(JSONObject jsonObject) throws JSONException{
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setVersionId(getJsonString(jsonObject, "id"));
        downloadInfo.setFontId(getJsonString(jsonObject, "font_id"));
        String contentString = getJsonString(jsonObject, "content");
        downloadInfo.setFontDes(contentString);
        downloadInfo.setFontName(getJsonString(jsonObject, "font_name"));
        downloadInfo.setFontUrl(getJsonString(jsonObject, "file_url"));
        downloadInfo.setApkUrl(getJsonString(jsonObject, "apk_url"));
        // In apk mode the file name's ".ttf" becomes ".apk", so font.ttf is stored as font.apk.
        if (apkMode){
            downloadInfo.setFileName(getJsonString(jsonObject, "file_name").replace(".ttf",".apk"));
        }else{
            downloadInfo.setFileName(getJsonString(jsonObject, "file_name"));
        }
        // download, file_size, good and comment_count are parsed as long and star as int; text
        // that is not a number throws NumberFormatException rather than JSONException.
        downloadInfo.setDownloadCount(Long.parseLong(getJsonString(jsonObject, "download")));
        downloadInfo.setFontCode(getJsonString(jsonObject, "code"));
        downloadInfo.setVersionDes(getJsonString(jsonObject, "version"));
        downloadInfo.setCoverImgUrl(getJsonString(jsonObject, "cover_index"));
        downloadInfo.setDetailImgUrl(getJsonString(jsonObject, "cover_detail"));
        downloadInfo.setFileLength(Long.parseLong(getJsonString(jsonObject, "file_size")));
        downloadInfo.setStarCount(Integer.parseInt(getJsonString(jsonObject, "star")));
        downloadInfo.setGoodCount(Long.parseLong(getJsonString(jsonObject, "good")));
        downloadInfo.setCommentCount(Long.parseLong(getJsonString(jsonObject, "comment_count")));
        downloadInfo.setUpdatelog(getJsonString(jsonObject, "updatelog"));
        // The locale is language and country joined by an underscore, for example en and US giving
        // en_US.
        downloadInfo.setLocale(LocaleUtils.getLanguage()+"_"+LocaleUtils.getCountry());
        downloadInfo.setAutoRename(false);
        downloadInfo.setAutoResume(true);
        return downloadInfo;
    }
    /**
     * JSONObject.getString throws JSONException for a missing key and turns non-string values into
     * their text form.
     */
    private String getJsonString(JSONObject jsonObject, String name) throws JSONException {
       return jsonObject.getString(name);
    }

    private FontInstaller fontInstaller;

    @JavascriptInterface
    public void useFont(String versionId) {
        useFontInternal(versionId);
    }



    /**
     * Starts the apply on the saved font file, then begins the message-8 polling from a zero
     * counter 200 ms later.
     */
    private void prepareFontUse(){
        FontApplier fontApplier = new FontApplier(this);
        fontApplier.applyFont(fontInfo.getFontSavePath());
        retryCount = 0;
        handler.sendEmptyMessageDelayed(8, 200L);
        fontApplying = true;
    }
    /**
     * Reloads the current record so the save path is fresh, then applies it, copies the TTF on a
     * worker thread, and reports the use to CloudReporter.
     */
    public void startUseFont(){
        fontInfo = downloadManager.findByVersionId(fontInfo.getVersionId());
         prepareFontUse();
         applyFontInBackground();
         // The use is reported only when the font name is not a substring of the default Roboto
         // path; for example Roboto is skipped and Lobster is reported.
         if (!"/system/fonts/Roboto-Regular.ttf".contains(fontInfo.getFontName())){
                 CloudReporter.getInstance((FontsApplication) getApplicationContext()).
                         reportFontUse(fontInfo.getFontName(),fontInfo.getFontId());
           }

         }

        /**
         * Reads the current font's record on a worker thread, because the lookup goes to the
         * download database, then hands the state to updateDownloadStatus, which moves to the UI
         * thread. It does nothing when no font is current.
         */
        private void refreshDownloadStatus() {
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                DownloadInfo downloadInfo = downloadManager.findByVersionId(fontInfo.getVersionId());
                // The record is gone when the download was never saved or has been deleted.
                if (downloadInfo == null) {
                    return;
                }
                StateJson state = new StateJson(downloadInfo.getVersionId(),
                        FontState.getFontState(downloadInfo),String.valueOf(downloadInfo.getProgress()));
                String jsonString = JSON.toJSONString(state);
                updateDownloadStatus(jsonString);
            }
        };
        if(fontInfo!=null){
            thread.start();
        }
    }

    /**
     * Applies the current fontInfo, which was set earlier by getFont or startDownload. Without a
     * current font it only logs.
     */
    private void useFontInternal(String versionId) {
        if (null == fontInfo) {
            Log.e("H5OnlineActivity","when commitUseFont mFontInfo == null line 575");
        } else {
            fontInfo=downloadManager.findByVersionId(fontInfo.getVersionId());
            // A save path that fails the validity check stops here with a "file broken" toast.
            if (!FontFileUtil.isValidFontPath(fontInfo.getFontSavePath())) {
                Toast.makeText(this, R.string.file_broken, Toast.LENGTH_SHORT).show();
                return;
            }
            // fontLabel may not be set when the font was chosen through getFont rather than
            // downloaded in this session, so it is worked out here.
            if (fontLabel == null) {
                String fontFileName = fontInfo.getFileName();
                fontLabel = FontFileRegistry.getFontFamilyName(fontFileName);
            }
            analyticsTracker.logContentSelect("font_use",null);
            analyticsTracker.logContentSelect("font_use",fontLabel);

            // With the container service, the font is applied in this app after a storage grant;
            // otherwise UseFontManager handles it, and the page is told at once that the font is
            // in use.
            if (defContainerAvailable) {


                handler.sendEmptyMessage(FONT_USE_SUCCESS);

                // On Android 6.0 and later without storage permission, startUseFont runs later
                // from the request-code-1 branch of handlePermissionResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, COPY_TTF_TO_EXTERNAL_STORAGE_REQUEST_CODE);
                }else{
                    startUseFont();
                }
            } else {
                new UseFontManager(this).useFont(fontInfo,fontInstalled);

                updateDownloadStatus(JSON.toJSONString(new StateJson(fontInfo.getVersionId(),"5","100")));
                if (!"/system/fonts/Roboto-Regular.ttf".contains(fontInfo.getFontName())){
                    CloudReporter.getInstance((FontsApplication) getApplicationContext()).
                            reportFontUse(fontInfo.getFontName(),fontInfo.getFontId());
            }
            }
        }
    }

    /**
     * 分享
     */
    private ShareDialog shareDialog;
    /**
     * Asks other screens to refresh their local font list after a deletion.
     */
    public void sendRefreshBroadcast(){
        Intent intent = new Intent("com.bravetix.lovely.refreshLocalList");
        sendBroadcast(intent);
    }
    @JavascriptInterface
    public void deleteFont() {
        if (null == fontInfo) {
            return;
        }
        // The font and its path are captured now, so a later getFont that replaces fontInfo cannot
        // change what this dialog deletes.
        final String fontSavePath = fontInfo.getFontPath();
        final DownloadInfo font = fontInfo;
        // The page calls in on the bridge's thread; the dialog is made and shown on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(H5OnlineFontActivity.this, themeUtil.getDialogThemeId(H5OnlineFontActivity.this))
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_massage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Files and the record are removed only if the file is still on
                                // disk; otherwise OK does nothing.
                                if (FontUtil.fileExists(fontSavePath)) {
                                    H5LocalFontActivity.deleteFontFiles(font);
                                    downloadManager.deleteDownload(font);
                                    sendRefreshBroadcast();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });
    }

    /**
     * Reacts when the watched font package is installed, marks it installed, and opens one of two
     * follow-up dialogs chosen by ServiceEnvironment.isSupportedDevice.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
             Log.d("zalvovex", "mReceiver action:" + intent.getAction());
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    && fontPackageName.equals(intent.getData().getSchemeSpecificPart())) {
                try {
                    // getPackageInfo signals a missing package by throwing NameNotFoundException,
                    // which leads to the same failure toast as the null branch.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(
                            fontPackageName, 0);
                    if (packageInfo != null) {
                        fontInstalled =true;
                        if (ServiceEnvironment.getInstance(H5OnlineFontActivity.this).isSupportedDevice()){
                            FontTipDialogs.openSamsungFontSettings(H5OnlineFontActivity.this);
                        }else{
                            FontTipDialogs.showColorOsTipsDialog(H5OnlineFontActivity.this);
                        }
                    } else {
                        Toast.makeText(H5OnlineFontActivity.this, R.string.install_failed_tips,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(H5OnlineFontActivity.this, R.string.install_failed_tips, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

        }
    };

    /**
     * Scans all installed packages for a name match that ignores case and returns at the first
     * hit.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 分享callback,更新UI操作
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("Facebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("Facebook", String.format("Error: %s", error.toString()));
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d("Facebook", "Success!");
            // A successful share shows a result popup only when a post id comes back; otherwise
            // nothing is shown.
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showResult(title, alertMessage);
            }
        }

        // Inflates a 280 dp wide result popup, centred over the use-button layout, with a title, a
        // message and an OK button that closes it.
        private void showResult(String title, String alertMessage) {
            View  layout = LayoutInflater.from(H5OnlineFontActivity.this)
                    .inflate(R.layout.dialog_fb_result, null);
            final PopupWindow popupWindow = new PopupWindow(layout, DensityUtil.dpToPx(H5OnlineFontActivity.this, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
            Button okButton=(Button)layout.findViewById(R.id.btn_ok);
            TextView titleText=(TextView)layout.findViewById(com.obleria.zalvovex.R.id.title);
            titleText.setText(title);
            TextView textMessage=(TextView)layout.findViewById(com.facebook.R.id.message);
            textMessage.setText(alertMessage);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            // The window is dimmed to 0.4 alpha while the popup is open, and the dismiss listener
            // sets it back to 1.
            WindowManager.LayoutParams params =getWindow().getAttributes();
            params.alpha=0.4f;
            getWindow().setAttributes(params);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params =getWindow().getAttributes();
                    params.alpha=1f;
                    getWindow().setAttributes(params);
                }
            });
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.update();
            popupWindow.showAtLocation(
                    (View) findViewById(R.id.use_button_layout), Gravity.CENTER, 0, 0);
        }
    };

    /**
     * Copies the font's TTF off the main thread, then reloads the page and broadcasts use success,
     * which downloadReceiver turns into a FONT_USE_SUCCESS message.
     */
    private void applyFontInBackground() {
        new Thread() {
            @Override
            public void run() {
                FontFileUtil.copyFontTtf(fontInfo);
                handler.sendEmptyMessage(REFRESH_WEBVIEW);
                Intent intent=new Intent("com.bravetix.lovely.usefontsuccess");
                sendBroadcast(intent);
            }
        }.start();
    }
    /**
     * 展示离线或网络失败页
     */
    private void showNoNetwork() {
        // Hides the web view and spinner and shows the offline panel, whose refresh button calls
        // reloadPage.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        if (wifiLayout !=null){
            wifiLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar!=null){
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
    // 隐藏网络失败页,显示WebView
    private void hideNoNetwork() {
        // Unlike showNoNetwork, this leaves the spinner as it is, because onProgressChanged
        // already controls it.
        if (wifiLayout!=null){
            wifiLayout.setVisibility(View.INVISIBLE);
        }
        if (null != webView) {
            webView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * 显示setting菜单
     *
     */
    private void showMenu(){
        // Opens the settings popup, and when either the Facebook or the Google login flag is set,
        // fills in the stored avatar and user name.
        View settings = LayoutInflater.from(this).inflate(
                R.layout.menu_dialog, null);
        menuPopup.showSettingsMenu(settings, tracker, analyticsTracker,null);
        if(PrefsUtil.getBoolean(H5OnlineFontActivity.this,"isFacebookLogin")
                ||PrefsUtil.getBoolean(H5OnlineFontActivity.this, "isGoogleLogin")){
            menuPopup.avatarView.setImageBitmap(LoginIconStore.loadLoginIcon(this));
            menuPopup.userNameView.setText(PrefsUtil.getString(H5OnlineFontActivity.this,"USER_NAME"));
        }
    }

    /**
     * Clears cached web data and reloads; on KitKat and earlier only form data is cleared, and on
     * later versions the whole cache is, including files on disk.
     */
    private void reloadPage(){
        if (webView != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                webView.clearFormData();
            }else{
                webView.clearCache(true);
            }
            loadPage();
        }
    }

    /**
     * LoadListener callbacks; both post to the handler so the offline panel and web view change on
     * the main thread, wherever the callback came from.
     */
    @Override
    public void loadError(int type) {
        handler.sendEmptyMessage(HIDE_WEBVIEW);
    }

    @Override
    public void loadSuccess() {
        handler.sendEmptyMessage(SHOW_WEBVIEW);
    }
    /**
     * Writes the page's raw font JSON to the version's H5 storage folder on a worker thread. For
     * id 123 the file is 123.json in the folder returned for 123.
     */
    private void saveStateJsonAsync(final String jsonContent, final  String versionId) {
        // Ids that are not a single plain name are dropped without writing, so the file path
        // cannot leave the version's folder.
        if (!isSingleNameSegment(versionId)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String jsonPath = StorageUtil.getH5storagePath(versionId) + File.separator + versionId + ".json";
                FontFileUtil.writeTextFile(jsonContent, jsonPath);
            }
        }.start();
    }

    /**
     * The bridge is for the app's own pages: a link to any other host opens in the browser instead, and true is
     * returned; a link on the app's host returns false and stays in the web view.
     */
    static boolean openedOutside(Activity activity, String url) {
        // Only links whose host equals the app's own host, ignoring case, stay in the web view. A
        // link with no host parses to null and is sent outside.
        if ("h5.fonts.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
            return false;
        }
        // When no app can handle the link, the error is only printed. true is still returned, so
        // the web view does not load it either.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Accepts only a non-empty name that is not "." or "..", has no slash or backslash, and is
     * unchanged by File.getName; for example 123 passes while ../123 and a/b fail.
     */
    private static boolean isSingleNameSegment(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && new File(name).getName().equals(name);
    }
}
