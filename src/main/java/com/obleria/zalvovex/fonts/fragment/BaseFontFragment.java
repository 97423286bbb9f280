/*
 * Shows a web page in a WebView inside a fragment, and lays a native panel over it (a menu row
 * plus a network error panel) when the page can't be shown. onCreate builds the WebView, reads
 * locale and channel, registers a broadcast receiver and starts a local font scan once storage
 * permission is granted. onCreateView builds the view tree, and onActivityCreated attaches the
 * clients and the JavaScript bridge, then loads the url given through setUrl. Load results come
 * back through the LoadListener callbacks and a 30 second timeout, and all of them post codes to
 * one Handler that picks showWebView or the subclass's showNoNetworkView. The page calls into the
 * fragment through the bridge methods, and the fragment calls page functions through javascript:
 * URLs.
 */
package com.obleria.zalvovex.fonts.fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ekesoo.font.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.activity.H5GameActivity;
import com.obleria.zalvovex.fonts.activity.H5LocalMainActivity;
import com.obleria.zalvovex.fonts.activity.H5OnlineFontActivity;
import com.obleria.zalvovex.fonts.activity.H5RankTopicActivity;
import com.obleria.zalvovex.fonts.activity.OpenScreenActivity;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.fontfiles.H5LocalFonts;
import com.obleria.zalvovex.fonts.fontfiles.ScanCallback;
import com.obleria.zalvovex.fonts.guide.DensityUtil;
import com.obleria.zalvovex.fonts.guide.GuideBuilder;
import com.obleria.zalvovex.fonts.guide.NewbieGuide;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.ui.ProgressWebView;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.webview.FontState;
import com.obleria.zalvovex.fonts.webview.FontWebViewClient;
import com.obleria.zalvovex.fonts.webview.LoadListener;
import com.obleria.zalvovex.fonts.webview.StateJson;

import java.util.List;

/**
 * Abstract base: subclasses must supply showNoNetworkView and should call setUrl before the
 * activity is created; the LoadListener methods are fed by the FontWebViewClient built below with
 * this fragment as its listener.
 */
public abstract class BaseFontFragment extends Fragment implements LoadListener {

    /**
     * Given to the WebView in onCreate; public so other code can find the view by this id.
     */
    public final static int INTERNAL_WEBVIEW_ID = 267386896;
    /**
     * Sent by the refresh button after this fragment reloads, so other receivers of this action
     * can reload as well; it is not among the actions this fragment's own receiver listens for.
     */
    public final static String REFRESH_ACTION = "com.bravetix.refreshwebview";
    AnalyticsApplication app;
    /**
     * Locale tag built in onCreate as language, underscore, country; for example "en" and "US"
     * give "en_US".
     */
    protected String language;
    protected Context context;
    protected String channel;
    /**
     * Page address loaded by loadPage; doUpdateVisitedHistory also compares against it to clear
     * back history at the start page.
     */
    protected String url;
    private FcmAnalytics analytics;

    /**
     * Follows the last interstitial show or notshow broadcast; true after show, false after
     * notshow.
     */
    private Boolean interstitialShown = false;
    /**
     * Set from the splash flag on every loadPage and cleared on the next finished page, so the
     * "first_browser" event fires at most once per such load.
     */
    public boolean isFirstBrowser = true;
    /**
     * Message codes: 1 comes from loadSuccess and shows the page, 5 is the 30 second load timeout
     * posted by loadPage, and 1001 comes from both loadError overloads and shows the native error
     * view; any other code is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showWebView();
                    break;
                case 5:
                    loadError();
                    break;
                case 1001:
                    showNoNetworkView();
                    break;
            }
        }
    };
    protected ProgressWebView webView;
    protected LinearLayout rootLayout;
    /**
     * Routes page links by URL content and reports load results to this fragment through
     * LoadListener.
     */
    FontWebViewClient webClient = new FontWebViewClient(this) {

        // Reset in onPageStarted and set in onReceivedError, so onPageFinished knows whether the
        // page that just finished had an error.
        boolean hasError = false;

        // Returning true stops the WebView from loading the link itself, and false lets it load in
        // place. The checks run in order and the first match wins, so a link holding both
        // "publish/detail" and "outside=1" opens the font activity, not the browser.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Tracker t = app.getDefaultTracker();
            boolean result = true;
            if (view != null && url != null) {
                // Font detail pages open in their own activity with the link passed as the "url"
                // extra.
                if (url.contains("publish/detail")) {
                    openActivity(url, H5OnlineFontActivity.class);
                    handler.sendEmptyMessage(3);
                    analytics.logContentSelect("font_click", null);
                    Log.i("lt_debug", "font_click");
                } else if (url.contains("outside=1")) {
                    view.stopLoading();
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("outside=0")) {
                    openActivity(url, H5GameActivity.class);
                } else if (url.contains("publish/special?") || url.contains("index.php?channelId")) {
                    result = false;
                    analytics.logContentSelect("find_open", null);
                } else if (url.contains("publish/rank?")) {
                    analytics.logContentSelect("ranking_open", null);
                    result = false;
                    t.setScreenName("rank screen");
                    t.send(new HitBuilders.ScreenViewBuilder()
                            .build());
                } else {
                    // Every other link, and any call with a null view or URL, keeps the base
                    // client's behaviour.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }
            return result;
        }

        // Clearing history when the start url or a URL ending in "inside_depth=0" is recorded
        // makes that page the oldest entry, so going back can't leave the root page for an earlier
        // one.
        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (url.equals(BaseFontFragment.this.url)) {
                webView.clearHistory();
            }
            if (url.endsWith("inside_depth=0")) {
                webView.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            hasError = false;

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);

            hasError = true;
        }

        // Logs "first_browser" only when the page finished with no error since its start and
        // isFirstBrowser was set by loadPage; the flag is then cleared whatever the outcome.
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if(!hasError && isFirstBrowser){
                analytics.logContentSelect("first_browser", null);
                Log.i("lt_debug", "first_browser");
            }
            isFirstBrowser = false;
        }
    };

    protected ProgressBar progressBar;
    /**
     * Drives visibility from load progress: at 0 or 1 the WebView and the error panel are hidden,
     * at exactly 2 the WebView is shown again, and higher values leave both as they are. The
     * spinner shows below 100 and hides at 100. From 80 on, the pending timeout (code 5) is
     * removed, so a page at 85% is not replaced by the error view when 30 seconds pass.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        // 覆盖WebChromeClient的onProgressChanged方法
        public void onProgressChanged(WebView view, int newProgress) {// 载入进度改变而触发
            if (newProgress <= 1) {
                if (webView != null) {
                    webView.setVisibility(View.INVISIBLE);
                }
                errorLayout.setVisibility(View.INVISIBLE);
            } else {
                if (newProgress <= 2) {
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            if (newProgress >= 80) {
                if (handler.hasMessages(5)) {
                    handler.removeMessages(5);
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy. The actions must
     * match the filter built in registerRefreshReceiver.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        // "usefontsuccess" drops the WebView cache and reloads the whole page; "downloadsuccess"
        // only asks the page script to refresh its local list; "refreshLocalList" reloads the page
        // through loadPage; the two interstitial actions only set interstitialShown.
        @Override
        public void onReceive(Context _context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.bravetix.lovely.usefontsuccess")) {
                if (webView != null) {
                    webView.clearCache(true);
                    refresh();
                }
            } else if (action.equals("com.bravetix.lovely.downloadsuccess")) {
                refreshLocalList();
            } else if (action.equals("com.bravetix.lovely.interstitial_show")) {
                interstitialShown = true;
            } else if (action.equals("com.bravetix.lovely.interstitial_notshow")) {
                interstitialShown = false;
            } else if (action.equals("com.bravetix.lovely.refreshLocalList")) {
                loadPage("refresh");
            }
        }
    };

    protected LinearLayout networkErrorLayout;
    protected LinearLayout menuRow;
    protected LinearLayout localLayout;
    protected LinearLayout topicLayout;
    protected LinearLayout rankLayout;
    protected ImageView wifiIcon;
    protected ImageView localIcon;
    protected ImageView rankIcon;
    protected ImageView topicIcon;
    protected TextView localLabel;
    protected TextView rankLabel;
    protected TextView topicLabel;
    protected Button refreshButton;
    protected LinearLayout errorLayout;
    /**
     * When the local font scan finishes, the page is asked to redraw its local list.
     */
    private ScanCallback localFontCallback = new ScanCallback() {
        @Override
        public void onFinished() {
            refreshLocalList();
        }
    };

    /**
     * The WebView is built here, before onCreateView, so refreshLocalList and the broadcast
     * receiver already have a view to work on.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.context = getActivity();
        webView = new ProgressWebView(context);
        webView.setId(INTERNAL_WEBVIEW_ID);
        // The WebView never takes focus, in touch mode or otherwise.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        language = ThemeUtil.getLanguage() + "_" + ThemeUtil.getCountry();
        channel = ThemeUtil.getInstance().getUmengChannel(context);
        analytics = FcmAnalytics.getInstance(context);
        app = (AnalyticsApplication) getActivity().getApplication();
        refreshLocalList();
        // Registered on the host activity; onDestroy unregisters the same receiver.
        registerRefreshReceiver();
        // From Android 6.0 on, storage access is a runtime permission. Without it, the request
        // (code 1000) is made only when the top task activity is MainActivity, and the scan then
        // waits for onRequestPermissionsResult; with it, or below 6.0, the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if(this.getTopActivityName(getContext().getApplicationContext()).equals("com.obleria.zalvovex.fonts.activity.MainActivity")){
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            1000);

                }
            } else {
                initLocalFonts();
            }
        } else {
            // Pre-Marshmallow
            initLocalFonts();
        }
    }

    /**
     * The tree is a vertical root holding one FrameLayout. Inside it the WebView fills the frame,
     * a 50 dp spinner sits centred, and the error panel is added last so it draws over both. The
     * error panel stacks the menu row (topic, rank, local) above the wifi icon and refresh button.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);

        FrameLayout layout = new FrameLayout(context);
        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webViewLayoutParams.gravity = Gravity.CENTER;
        layout.addView(webView, webViewLayoutParams);

        // Spinner size goes through dip2px, so 50 dp is about 100 px at density 2.
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                dip2px(50), dip2px(50));
        progressParams.gravity = Gravity.CENTER;
        layout.addView(progressBar, progressParams);

        rootLayout.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        networkErrorLayout = new LinearLayout(context);
        menuRow = new LinearLayout(context);
        localLayout = new LinearLayout(context);
        topicLayout = new LinearLayout(context);
        rankLayout = new LinearLayout(context);

        networkErrorLayout.setOrientation(LinearLayout.VERTICAL);
        menuRow.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setOrientation(LinearLayout.VERTICAL);
        topicLayout.setOrientation(LinearLayout.VERTICAL);
        rankLayout.setOrientation(LinearLayout.VERTICAL);

        networkErrorLayout.setGravity(Gravity.CENTER);
        menuRow.setGravity(Gravity.CENTER_HORIZONTAL);
        localLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        topicLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rankLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        networkErrorLayout.setPadding(0, dip2px(50), 0, 0);
        localLayout.setPadding(0, dip2px(80), 0, dip2px(50));
        topicLayout.setPadding(0, dip2px(80), 0, dip2px(50));
        rankLayout.setPadding(0, dip2px(80), 0, dip2px(50));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The three columns share one params object with width MATCH_PARENT and weight 1. The
        // row's remaining space is its width minus three times its width, and each column gets a
        // third of that negative share, so each ends up one third of the row.
        params.weight = 1;
        localLayout.setLayoutParams(params);
        topicLayout.setLayoutParams(params);
        rankLayout.setLayoutParams(params);

        localIcon = new ImageView(context);
        rankIcon = new ImageView(context);
        topicIcon = new ImageView(context);
        localLabel = new TextView(context);
        rankLabel = new TextView(context);
        topicLabel = new TextView(context);
        wifiIcon = new ImageView(context);
        refreshButton = new Button(context);

        wifiIcon.setBackgroundResource(R.mipmap.h5_wifi);
        refreshButton.setBackgroundResource(R.drawable.grid_item_card_bg);
        rankIcon.setBackgroundResource(R.drawable.ico_rank);
        topicIcon.setBackgroundResource(R.drawable.ico_find);
        localIcon.setBackgroundResource(R.drawable.ico_local);
        rankLayout.addView(rankIcon, new FrameLayout.LayoutParams(
                dip2px(50), dip2px(50)));
        rankLayout.addView(rankLabel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        topicLayout.addView(topicIcon, new FrameLayout.LayoutParams(
                dip2px(50), dip2px(50)));
        topicLayout.addView(topicLabel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        localLayout.addView(localIcon, new FrameLayout.LayoutParams(
                dip2px(50), dip2px(50)));
        localLayout.addView(localLabel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        networkErrorLayout.addView(wifiIcon, new FrameLayout.LayoutParams(
                dip2px(50), dip2px(50)));
        networkErrorLayout.addView(refreshButton,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Columns appear left to right as topic, rank, local.
        menuRow.addView(topicLayout);
        menuRow.addView(rankLayout);
        menuRow.addView(localLayout);

        refreshButton.setText(R.string.click_refresh);
        localLabel.setText(R.string.local);
        rankLabel.setText(R.string.rank);
        topicLabel.setText(R.string.topic);

        // Local fonts open with no network check, since they are already on the device.
        localIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLocalFont();
            }
        });
        // Rank and topic both open H5RankTopicActivity and differ only in the "type" extra;
        // without a network only a toast is shown.
        rankIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, R.string.no_network_massage, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), H5RankTopicActivity.class);
                    intent.putExtra("type", "rank");
                    startActivity(intent);
                }
            }
        });
        topicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, R.string.no_network_massage, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), H5RankTopicActivity.class);
                    intent.putExtra("type", "topic");
                    startActivity(intent);
                }
            }
        });
        // Reloads this page, then broadcasts REFRESH_ACTION so other screens can reload too;
        // without a network only a toast is shown.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, R.string.no_network_massage, Toast.LENGTH_SHORT).show();
                } else {
                    refresh();
                    context.sendBroadcast(new Intent(REFRESH_ACTION));
                }
            }
        });

        FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        errorParams.gravity = Gravity.CENTER;
        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams eParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        eParams.gravity = Gravity.CENTER;
        eParams.setMargins(0, 0, 0, 0);
        errorLayout.addView(menuRow, eParams);
        eParams.setMargins(0, dip2px(70), 0, 0);
        errorLayout.addView(networkErrorLayout, eParams);
        // The error panel starts hidden and is later hidden again by onProgressChanged and
        // showWebView.
        errorLayout.setVisibility(View.INVISIBLE);

        // Added after the WebView and spinner, so when visible it covers both and takes their
        // touches.
        layout.addView(errorLayout, errorParams);

        return rootLayout;
    }

    /**
     * The clients and the bridge are attached before the first load, so the first page already
     * reports progress and can call the bridge; url must already be set.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupWebView();
        loadPage("onActivityCreated");


    }

    private void loadPage(String tag) {
        // The splash flag is copied and then cleared, so only the first load after the splash can
        // count as a first browse.
        isFirstBrowser = OpenScreenActivity.splashShown;
        OpenScreenActivity.splashShown = false;

        progressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkConnected(context)) {
            webView.loadUrl(url);
            // Each connected load posts its own timeout; if progress never reaches 80 within 30
            // 000 ms, code 5 runs loadError and the error view replaces the page.
            handler.sendEmptyMessageDelayed(5, 30000);
        } else {
            // With no network, the error view is requested at once and no load or timeout is
            // started.
            loadError();

        }
    }

    /**
     * Call before onActivityCreated; loadPage and the history check both read this value.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Code 1000 matches the request made in onCreate; on grant the local font scan starts,
     * otherwise a toast explains why local fonts need storage access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            // Check if the only required permission has been granted
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Received permission result for storage permission.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initLocalFonts();
                    } else {
                        Toast.makeText(getActivity(), "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    private void setupWebView() {
        if (webView != null) {
            webView.addJavascriptInterface(this, "UseFontActivity");
            webView.setWebViewClient(webClient);
            webView.setWebChromeClient(chromeClient);
        }
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread. Empty or null labels
     * are dropped instead of being logged.
     */
    @JavascriptInterface
    public void clickEvent(final String eventLabel) {
        if (!TextUtils.isEmpty(eventLabel)) {
            analytics.logContentSelect(eventLabel, null);
        }
    }

    /**
     * Returns a JSON array with one StateJson per finished download: version id, derived state and
     * progress as a string. No finished downloads gives "[]".
     */
    @JavascriptInterface
    public String getLocalList() {
        List<DownloadInfo> downloadFonts = DownloadManager.getInstance()
                .getFinishedDownloadsForLocale();
        StateJson[] data = new StateJson[downloadFonts.size()];
        for (int i = 0; i < data.length; i++) {
            DownloadInfo downloadInfo = downloadFonts.get(i);
            data[i] = new StateJson(downloadInfo.getVersionId(),
                    FontState.getFontState(downloadInfo), String
                    .valueOf(downloadInfo.getProgress()));
        }
        return JSON.toJSONString(data);
    }

    /**
     * Reached both from the local icon's click and from page script.
     */
    @JavascriptInterface
    public void loadLocalFont() {
        Intent intent = new Intent(getActivity(), H5LocalMainActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void updatePage() {
        refresh();
    }

    /**
     * Page script calls this to log the "H5fontbottom_browser" event.
     */
    @JavascriptInterface
    public void homeBottom() {
        analytics.logContentSelect("H5fontbottom_browser", null);
    }

    /**
     * Runs only while NewbieGuide.isGuideShown is true for guide 2. The highlight runs from
     * dpToPx(15), dpToPx(420) to that x plus 0.44 of the screen width and that y plus dpToPx(88);
     * at a 1000 px wide screen the highlight is 440 px wide.
     */
    private void showGuideStepOne() {
        if (NewbieGuide.isGuideShown(getActivity(), 2)) {
            final NewbieGuide newbieGuide = new NewbieGuide(getActivity(),
                    2);
            final SharedPreferences.Editor editor = getActivity()
                    .getSharedPreferences("newbie_guide",
                            Context.MODE_PRIVATE).edit();
            float startX = DensityUtil.dpToPx(context, 15);
            float startY = DensityUtil.dpToPx(context, 420);
            float endX = startX
                    + (float) (0.44 * DensityUtil.getScreenWidth(context));
            float endY = startY + DensityUtil.dpToPx(context, 88);
            newbieGuide.addHighlight(new RectF(startX, startY, endX,
                    endY), 1);

            newbieGuide.showWithListener(0, new GuideBuilder.Listener() {

                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss() {
                    // Closing step one chains straight into step two.
                    showGuideStepTwo();
                }
            });
            editor.putBoolean("newbie_guide2", false);

        }
    }

    private void showGuideStepTwo() {
        if (NewbieGuide.isGuideShown(getActivity(), 5)) {
            final NewbieGuide newbieGuide = new NewbieGuide(getActivity(),
                    5);
            final SharedPreferences.Editor editor = getActivity()
                    .getSharedPreferences("newbie_guide",
                            Context.MODE_PRIVATE).edit();
            // Step two's highlight spans from 70% to 93% of the screen width and is 25% of the
            // width tall, starting at dpToPx(280); on a 1000 px wide screen that is x 700 to 930
            // and 250 px of height.
            float startX = (float) (0.70 * DensityUtil
                    .getScreenWidth(context));
            float startY = DensityUtil.dpToPx(context, 280);
            float endX = startX
                    + (float) (0.23 * DensityUtil.getScreenWidth(context));
            float endY = startY
                    + (float) (0.25 * DensityUtil.getScreenWidth(context));
            newbieGuide.addHighlight(new RectF(startX, startY, endX,
                    endY), 1);
            newbieGuide.show();
            editor.putBoolean("newbie_guide5", false);

        }
    }

    /**
     * Calls the page's own refreshLocalList function; after onDestroy nulls the WebView this does
     * nothing.
     */
    public void refreshLocalList() {
        if (webView != null) {
            webView.loadUrl("javascript:refreshLocalList()");
        }
    }

    /**
     * Called from page script on the bridge thread, so the guide is posted to the UI thread before
     * any view work.
     */
    @JavascriptInterface
    public void elementPostion(String text) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showGuideStepOne();
            }
        });

    }

    /**
     * Runs the page's elementPostion function; any answer from the page comes back through the
     * elementPostion bridge method.
     */
    public void requestElementPosition() {

        if (webView != null) {
            webView.loadUrl("javascript:elementPostion()");
        }
    }

    /**
     * Nulling the WebView after destroy makes the null checks in refresh, refreshLocalList and the
     * progress callback skip it; the receiver registered in onCreate is unregistered here.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        getActivity().unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    public void refresh() {
        if (webView != null) {
            // Blanks the current body first so the old content isn't shown while loadPage reloads
            // url and restarts the timeout.
            webView.loadUrl("javascript:document.body.innerHTML=\" \"");
            loadPage("refresh");
        }
    }

    /**
     * getActivity is checked because handler messages can arrive after the fragment is detached.
     */
    public void showWebView() {

        if (getActivity() != null) {
            // "H5_never_brower" defaults to true and is set false after the first log, so
            // "H5font_browser" is logged once per stored preferences.
            if (PrefsUtil.getBooleanWithDefault(getActivity(),
                    "H5_never_brower", true)) {
                Log.i("lt_debug", "H5font_browser ShowWebviewVisble");
                analytics.logContentSelect("H5font_browser", null);
                PrefsUtil.putBoolean(getActivity(), "H5_never_brower", false);
            }
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            if (errorLayout != null) {
                errorLayout.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Runs from the handler on code 1001: no network in loadPage, the 30 second timeout, or a
     * LoadListener error.
     */
    public abstract void showNoNetworkView();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses the target if it is already in the task and finishes the
     * activities above it; the link goes along as the "url" extra.
     */
    private void openActivity(String url, Class<?> next) {
        Intent intent = new Intent(getActivity(), next);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putString("url", url);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * These five actions must match the ones onReceive checks; an action missing here never
     * reaches the receiver.
     */
    public void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter("com.bravetix.lovely.usefontsuccess");
        filter.addAction("com.bravetix.lovely.refreshLocalList");
        filter.addAction("com.bravetix.lovely.downloadsuccess");
        filter.addAction("com.bravetix.lovely.interstitial_show");
        filter.addAction("com.bravetix.lovely.interstitial_notshow");

        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * The listener is set before loadFonts so that a scan finishing during that call still reaches
     * localFontCallback.
     */
    private void initLocalFonts() {
        H5LocalFonts fontFileScanner = H5LocalFonts.getInstance(getActivity());
        fontFileScanner.setListener(localFontCallback);
        fontFileScanner.loadFonts();
    }

    /**
     * Reads the class name of the top activity from the first running task and logs it; onCreate
     * compares it to MainActivity.
     */
    private String getTopActivityName(Context context) {
        String topActivity;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        topActivity = runningTaskInfos.get(0).topActivity.getClassName();
        Log.i("lt_debug", "runningActivity = " + topActivity);

        return topActivity;
    }

    public int dip2px(float f) {
        float density = getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds to the nearest pixel: 15 dp at density 1.5 is 22.5 +
        // 0.5 = 23 px, and 50 dp at 1.5 gives 75 px.
        return (int
                ) (f * density + 0.5F);
    }

    /**
     * The error code is ignored; both overloads post 1001, so the error view always switches in on
     * the handler's thread, even when called from a WebView callback.
     */
    @Override
    public void loadError(int error) {
        handler.sendEmptyMessage(1001);
    }

    public void loadError() {
        handler.sendEmptyMessage(1001);
    }

    /**
     * Posts code 1, which calls showWebView to reveal the page and hide the error panel.
     */
    @Override
    public void loadSuccess() {
        handler.sendEmptyMessage(1);
    }

}
