/*
 * Shows the detail page for one cloud font: it previews the font, lets the user download, apply or
 * delete it, and tracks its download and like counts. onCreate takes the font from intent extras,
 * finds a local copy, then runs resolveLocalFile, initDownloadInfo, initViews and initAnalytics in
 * that order; initViews needs the fontPath and downloadInfo that initDownloadInfo sets. After
 * that, onResume, the download broadcasts and the Handler's font-check poll all call
 * refreshDownloadState to pick what to show: the use button or the download layout. fontFile,
 * localFile, downloadInfo and the counters are shared by the dialogs, the async count query and
 * the server callbacks.
 */
package com.obleria.zalvovex.fonts.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorreto.FontCacheManager;
import com.lorreto.FontResultCallback;
import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.cloudfont.DownloadListener;
import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.apply.FontApplier;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.custom.ReflectionUtil;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.manager.AppInfoDialog;
import com.obleria.zalvovex.fonts.manager.PermissionCallback;
import com.obleria.zalvovex.fonts.manager.PermissionManager;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.ui.BravetixDownloadLayout;
import com.obleria.zalvovex.fonts.ui.NavBarUtil;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.ui.WordTextView;
import com.obleria.zalvovex.fonts.utils.BrandUtil;
import com.obleria.zalvovex.fonts.utils.FontFileRegistry;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Listens for clicks on the use button, the delete button and the sample text area; the like
 * button has its own listener.
 */
public class FontActivity extends BaseActivity implements View.OnClickListener
{
    private WordTextView wordTextLayout;
    private TextView fontNameView;
    private ProgressBar sampleProgressBar;
    /**
     * The font on display. onCreate finishes when it is null, and almost every other method reads
     * it without a null check.
     */
    private CloudFontFile fontFile;

    /**
     * Copy found by FontFileRegistry. When it exists it also becomes fontFile's file, and it
     * decides which buttons and counters are shown.
     */
    private File localFile;
    /**
     * A null id makes applyTextColorsAndTypeface fill the sample words with random "famous_"
     * strings, and onCreate then skips the open report.
     */
    private String fontId = null;
    /**
     * Palette selectors from the intent: viewPosition defaults to 4, and a colorId of -1 means
     * fall back to viewPosition.
     */
    private int viewPosition, colorId;
    private Tracker tracker;
    private TextView titleView;
    private TextView sizeView, versionView;
    private Button useButton, deleteButton;
    private BravetixDownloadLayout downloadLayout;

    /**
     * Whether the current user has liked the font. It is set from QueryCountsTask's third value
     * and flipped only by a successful togglePraise callback.
     */
    private boolean praised = false;
    private View titleBar;
    /**
     * Set right after a font is applied and cleared on resume. While set, onConfigurationChanged
     * refreshes the buttons once instead of checking the locale.
     */
    private boolean fontUsed = false;
    private long fontTimestamp = -1;
    private List<String> fontNames = new ArrayList<>();
    /**
     * File name up to its first '-', so "Foo-Bold.ttf" gives "Foo", and a name without '-' is kept
     * whole. It is used as the preferences key for fontTimestamp.
     */
    private String fontBaseName;
    private boolean nightMode = false;
    public ThemeUtil themeUtil = null;
    private ImageButton favButton;
    private ScrollView scrollLayout;

    /**
     * Filled by QueryCountsTask. It is raised by one on each download-success broadcast and then
     * sent to the server.
     */
    private int downloadCount = 0;
    /**
     * Filled by QueryCountsTask and changed by one only when a like or unlike request returns
     * errno 0.
     */
    private int favCount = 0;
    private TextView favCountView;
    private TextView downloadCountView;
    private TextView detailView;
    private TextView titleTextView, titleTextView2;
    private String fontFileName;
    private String fontPath;
    /**
     * Copied from fontFile in onResume so that onConfigurationChanged can check it against the new
     * language.
     */
    private String locale;
    private DownloadInfo downloadInfo;
    /**
     * Taken from downloadLayout's tag. It redraws download progress and state for the broadcasts,
     * the delete dialog and onResume.
     */
    private BravetixDownloadLayout.DownloadItemView downloadLayoutHolder;

    private DownloadManager downloadManager;
    /**
     * Counts FONT_CHECK_MSG polls. It is reset wherever polling starts or stops so each apply gets
     * the full number of checks.
     */
    private int checkRetries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        themeUtil = ThemeUtil.getInstance();
        // The theme must be set before setContentView further down, or the layout would inflate
        // with the default theme.
        setTheme(themeUtil.getThemeId(this));
        mOrientationPortrait = themeUtil.isPortraitOrientation(this);
        themeUtil.applyChannel(this, true);

        // Source of the channel string sent as custom dimension 1 with each screen view.
        appConfig = DeviceInfos.getInstance(getApplication());

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // The "tag" extra is only read when fontFile is still unset. A non-empty "file_name"
            // extra then replaces it with the FontCacheManager record, whose file is placed under
            // external storage at zalvovex/download/fonts/<locale>/<fileName>.
            if (bundle != null && fontFile == null) {
                fontFile = (CloudFontFile) bundle.getSerializable("tag");
            }

            if (bundle != null) {
                String favFileName = bundle.getString("file_name", null);
                // Both defaults feed the palette index in applyTextColorsAndTypeface. With no
                // extras, index 4 is used.
                viewPosition = bundle.getInt("view_position", 4);
                colorId = bundle.getInt("ColorId", -1);
                if (favFileName != null && favFileName.length() > 0) {
                    fontFile = FontCacheManager.queryFontFile(getContentResolver(), favFileName);
                    fontFile.setFile(new File(Environment.getExternalStorageDirectory() + "/zalvovex/download/fonts/" + fontFile.getLocale() + "/"
                            + fontFile.getFileName()));
                }
            }
            // Set before anything can request a permission, because applyTextColorsAndTypeface may
            // ask for storage access during initViews.
            PermissionManager.getInstance().setContext(this);
            // Finishing here skips setContentView and registerReceiver. The null check in
            // onDestroy depends on this, so a receiver that was never registered is not
            // unregistered.
            if (fontFile == null) {
                finish();
                return;
            }
            setContentView(themeUtil.getActivityFontLayout(getApplicationContext()));
            fontFileName = fontFile.getFileName();
            fontId = fontFile.getId();

            // Order matters: resolveLocalFile may replace fontFile's file, which initDownloadInfo
            // then tests, and initViews reads both downloadInfo and localFile.
            resolveLocalFile();
            initDownloadInfo();
            initViews();
            initAnalytics();
            // Success broadcasts update the buttons and the download count, and change broadcasts
            // only redraw progress; see downloadReceiver.
            IntentFilter intentFilter = new IntentFilter("com.bravetix.lovely.downloadsuccess");
            intentFilter.addAction("com.bravetix.lovely.downloadchange");
            registerReceiver(downloadReceiver, intentFilter);
            if (fontFile.getId() != null) {

                // The open report is posted on the same Handler that does the font-check poll and
                // runs one second after creation.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CloudReporter.getInstance((FontsApplication) getApplicationContext()).reportFontOpen(
                                "2",
                                FontActivity.this.fontFile.getName(),
                                FontActivity.this.fontFile.getId()
                        );
                    }
                }, 1000);
            }
        }
    }

    private void initAnalytics() {
        // The screen name carries the font name, then a screen view tagged with the channel and a
        // "font details" browse event are sent.
        tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName("Detail Screen:" + fontFile.getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1,
                appConfig.getChannel()).build());
        tracker.send(new HitBuilders.EventBuilder().setCategory("font details").setAction(getString(R.string.fontdetail_browse)).setLabel(fontFile.getName()).build());
    }

    private void resolveLocalFile() {
        // Only a file that exists on disk replaces fontFile's file; a stale registry entry keeps
        // localFile set but changes nothing else.
        localFile = FontFileRegistry.getInstance().findLocalFont(fontFile);
        if (localFile != null && localFile.exists()) {
            fontFile.setFile(localFile);
        }
    }

    private void adjustButtonLayoutPadding() {
        // The bottom padding equals the navigation bar height, so the use and delete buttons sit
        // above the bar instead of under it.
        if (NavBarUtil.hasNavigationBar(this)) {
            LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.use_button_layout);
            if (buttonsLayout != null) {
                int bottomPadding = NavBarUtil.getNavigationBarHeight(this);
                buttonsLayout.setPadding(0, 0, 0, bottomPadding);
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // onDestroy makes the same call, so the font service can be stopped both when the page is
        // left and when it is torn down.
        FontsManager.getInstance(this).stopServiceIfIdle();
        checkRetries = 0;
        // Stops any pending font-check poll so it cannot refresh views while the activity is
        // paused.
        handler.removeMessages(FONT_CHECK_MSG);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        FontsManager.getInstance(this).stopServiceIfIdle();
        // Must match the registerReceiver condition in onCreate, which only runs once fontFile is
        // known.
        if (fontFile != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    private void initViews()
    {
        wordTextLayout = (WordTextView) findViewById(R.id.word_text_layout);
        fontNameView = wordTextLayout.getFontNameView();
        sizeView = (TextView) findViewById(R.id.size);
        versionView = (TextView) findViewById(R.id.version);
        useButton = (Button) findViewById(R.id.use);
        deleteButton = (Button) findViewById(R.id.delete);
        downloadLayout = (BravetixDownloadLayout) findViewById(R.id.download_layout);
        // The layout gets the size string, and its tag holds the item view that this activity
        // drives through downloadLayoutHolder.
        downloadLayout.setFileSize(fontFile.getSize());
        downloadLayoutHolder = (BravetixDownloadLayout.DownloadItemView) downloadLayout.getTag();
        wordTextLayout.setOnClickListener(this);
        useButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // The size string is parsed as a byte count and shown in megabytes with two decimals, for
        // example "3145728" gives 3145728 / 1024 / 1024 = 3.00. A non-numeric size throws
        // NumberFormatException here.
        String str = getString(R.string.font_size) + decimalFormat.format((Integer.valueOf(fontFile.getSize()) / 1024.0 / 1024.0));
        sizeView.setText(str);
        String yiqi = getResources().getString(R.string.yiqi);
        titleView = (TextView) findViewById(R.id.lorreto_font_title);
        // The channel check is case-insensitive. On these builds the R.string.yiqi text is
        // stripped from the name and "obleria" is stripped from the version.
        if (BrandUtil.isTranssionDevice(this)
                || DeviceInfos.getInstance(getApplication()).getChannel().toLowerCase().equals("lorreto")) {
            if (fontFile.getName().contains(yiqi)) {
                fontNameView.setText(fontFile.getName().replace(yiqi, ""));
                titleView.setText(fontFile.getName().replace(yiqi, ""));
            } else {
                fontNameView.setText(fontFile.getName());
                titleView.setText(fontFile.getName());
            }
            versionView.setText(getString(R.string.font_version) + fontFile.getVersion().toString().replace("obleria", ""));
        } else {
            fontNameView.setText(fontFile.getName());
            versionView.setText(getString(R.string.font_version) + fontFile.getVersion().toString());
            titleView.setText(fontFile.getName());
        }

        titleBar = findViewById(R.id.title_bar);
        TitleBarHelper.styleTitleBar(titleBar, this);
        TitleBarHelper.setMainColor(Color.parseColor("#fff5f5f5"), this);
        // fontBaseName and fontTimestamp are derived here, before the rest of the page is set up.
        fontBaseName = fontFile.getFileName().split("-")[0];
        fontTimestamp = PrefsUtil.getLong(this, fontBaseName);
        nightMode = themeUtil.isNightMode(this);

        // initDownloadInfo normally leaves a record, and this keeps setDownloadInfo from ever
        // getting null.
        if (downloadInfo == null){
            buildDownloadInfo();
        }
        downloadLayout.setDownloadInfo(downloadInfo);

        adjustButtonLayoutPadding();
        // The name stays in the title view. This view keeps its layout space but is not drawn.
        fontNameView.setVisibility(View.INVISIBLE);
        sizeView.setText(str + "MB");

        favButton = (ImageButton) findViewById(R.id.fav_button);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePraise(fontFileName);
            }
        });
        favCountView = (TextView) findViewById(R.id.fav_num);
        downloadCountView = (TextView) findViewById(R.id.download_num);
        detailView = (TextView) findViewById(R.id.font_detail);
        detailView.setText(getResources().getString(R.string.details) + ": ");

        // Likes and counts are hidden for fonts already stored locally and for the Roboto-Regular
        // system entry.
        if((localFile != null && localFile.exists()) || fontFile.getFileName().contains("Roboto-Regular")){
            favButton.setVisibility(View.GONE);
            favCountView.setVisibility(View.GONE);
            downloadCountView.setVisibility(View.GONE);
        }
        // Started only after favButton and both count views are found, because onPostExecute
        // writes to them on the UI thread.
        new QueryCountsTask().execute(new String[0]);
        applyTextColorsAndTypeface();
        initTitleTabs();
    }

    private void initDownloadInfo() {
        // fontPath is the file path that the download manager keys its records on, so the same
        // font always maps to the same record.
        downloadManager = DownloadManager.getInstance();
        fontPath = StorageUtil.getZalvoVexExternalPath(fontFile.getLocale())+  File.separator +
                fontFile.getFileName();
        downloadInfo = downloadManager.findByFontPath(fontPath);
        // A record that says FINISHED while the file is gone is deleted and rebuilt as WAITING so
        // the download can start again. If the deletion throws, the old record is kept.
        if(downloadInfo == null){
            buildDownloadInfo();
        }else if (!fontFile.exists() && downloadInfo.getState() == DownloadState.FINISHED){
            try {
                downloadManager.deleteDownload(downloadInfo);
                buildDownloadInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads fontPath, so it must run after initDownloadInfo has set it. The new record starts as
     * WAITING, keeps its exact file name and resumes automatically.
     */
    private void buildDownloadInfo() {
        downloadInfo = new DownloadInfo();
        downloadInfo.setLocale(fontFile.getLocale());
        downloadInfo.setFontName(fontFile.getName());
        downloadInfo.setFileName(fontFile.getFileName());
        downloadInfo.setFontUrl(fontFile.getURL());
        downloadInfo.setFontPath(fontPath);
        downloadInfo.setState(DownloadState.WAITING);
        downloadInfo.setAutoRename(false);
        downloadInfo.setAutoResume(true);
    }

    private void initTitleTabs() {
        titleTextView = (TextView) findViewById(R.id.title_tab_text);
        View view = findViewById(R.id.title_tab_center);
        titleTextView2 = (TextView) findViewById(R.id.title_tab_text2);

        // The left-aligned title text and the centered title block are mutually exclusive, chosen
        // by the theme.
        boolean isCenter = themeUtil.isTitleBarTextCenter(this);
        titleTextView.setVisibility(isCenter ? View.GONE : View.VISIBLE);
        view.setVisibility(isCenter ? View.VISIBLE : View.GONE);
        titleTextView.setText(getResources().getString(R.string.font_detail));
    }

    /**
     * 设置各种字体 和 样本字体的风格
     */
    private void applyTextColorsAndTypeface() {
        // The typeface comes from the downloaded font when it exists, otherwise from a sample
        // file, and reading the sample first needs storage permission.
        List<TextView> words = wordTextLayout.getWordTextView();
        if (words != null && words.size() > 0) {
            for (TextView wordView : words) {
                // Both palettes are indexed with colorId % 8, or viewPosition % 8 without a
                // colorId, so position 11 gives index 3.
                if (colorId >= 0) {
                    wordView.setTextColor(FontCacheManager.accentColors[colorId % 8]);
                } else {
                    wordView.setTextColor(FontCacheManager.accentColors[viewPosition % 8]);
                }
                // Picks the resource "famous_N" with N from 0 up to cacheVersion - 1, looked up by
                // name through ReflectionUtil.
                if (fontId == null) {
                    wordView.setText(ReflectionUtil.getStringForIdentifier(this, "famous_" +
                            new Random().nextInt(FontCacheManager.cacheVersion)));
                }
            }
        }

        if (colorId >= 0) {
            scrollLayout.setBackgroundColor(FontCacheManager.tintColors[colorId % 8]);
        } else {
            scrollLayout.setBackgroundColor(FontCacheManager.tintColors[viewPosition % 8]);
        }

        // An unreadable font file makes createFromFile throw. The exception is only printed and
        // the sample keeps its current typeface.
        try {
            if ( fontFile.exists()) {
                wordTextLayout.setTypeface(Typeface.createFromFile(fontFile.getFile()));
            } else {
                if (PermissionManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    loadSampleTypeface();
                } else {
                    PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                        @Override
                        public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                            // The sample is loaded only when the callback reports request code 1;
                            // any other code shows the SD card message.
                            if (requestCode == 1) {
                                loadSampleTypeface();
                            } else {
                                Toast.makeText(FontActivity.this, "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is sent again on each resume, on top of the one from initAnalytics.
        tracker.setScreenName("Detail Screen:" + fontFile.getName());
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, appConfig.getChannel()).build());
        checkRetries = 0;
        // The context is set again because another activity may have taken over the
        // PermissionManager singleton while this one was in the background.
        PermissionManager.getInstance().setContext(this);
        locale = fontFile.getLocale();
        downloadLayout.setActivity(this);
        // Cleared so that only a configuration change caused by applying a font, and not an older
        // one, triggers the one-time refresh.
        fontUsed = false;
        refreshDownloadProgress();
        // Re-evaluated on every resume because the file may have been downloaded, deleted or
        // applied elsewhere.
        refreshDownloadState();
    }

    public void refreshDownloadProgress() {
        downloadLayoutHolder.refreshState();
    }

    @Override
    public void onClick(View v)
    {
        // The sample text area passes the font's absolute path to AppInfoDialog, which reacts to
        // repeated taps.
        if (v.getId() == R.id.use) {
            showUseDialog();
        } else if (v.getId() == R.id.delete) {
            showDeleteDialog();
        } else if (v.getId() == R.id.word_text_layout) {
            String path = fontFile.getFile().getAbsolutePath();
            AppInfoDialog.showInfoOnRepeatedTaps(this, path);
        }
    }

    private void showUseDialog() {
        new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this)).setTitle(R.string.use_font_title)
                .setMessage(R.string.use_font_massage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyFontAndGoHome();
                        // The check is reversed: reporting is skipped when the file name is a
                        // substring of the system Roboto path, for example "Roboto-Regular.ttf".
                        if(!"/system/fonts/Roboto-Regular.ttf".contains(fontFile.getFileName())){
                            CloudReporter.getInstance((FontsApplication) FontActivity.this.getApplicationContext())
                                    .reportFontUse(
                                            fontFile.getName(),
                                            fontFile.getId()
                                    );
                        } }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    private void applyFontAndGoHome() {
        // After applying, the poll starts at 200 ms, the home screen opens at 800 ms and the
        // activity finishes, while the toast shows at once.
        FontApplier fontApplier = new FontApplier(this);
        fontApplier.applyFont(fontFile.getFile().getAbsolutePath());
        // The count restarts at zero so this apply gets its full five checks, however an earlier
        // poll ended.
        checkRetries = 0;
        handler.sendEmptyMessageDelayed(FONT_CHECK_MSG, 200);
        fontUsed = true;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // Launching home in a new task sends the user to the launcher, where the new font
                // can be seen.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(home);
                finish();
            }
        }, 800);
        Toast.makeText(this, getResources().getString(R.string.used_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When a font was just applied, the change is taken as coming from that and the buttons
        // are refreshed once.
        if ( this.fontUsed) {
            refreshDownloadState();
            this.fontUsed = false;
        }else if (!TextUtils.isEmpty(locale)) {
            DeviceInfos.getInstance((Application) getApplicationContext());
            // The device's font locales are the categories of its language.
            String[] locales = CloudFontCatalog.getCategories(Locale.getDefault().getLanguage());
            if (locales == null || !Arrays.asList(locales).contains(locale)) {
                finish();
            }
        }
    }

    private void showDeleteDialog() {
        // The path is taken when the dialog is built, so the OK handler deletes that file even if
        // fontFile changes while the dialog is open.
        final String deletedPath = fontFile.getFile().getPath();
        new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this)).setTitle(R.string.delete).setMessage(R.string.delete_massage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FontUtil.fileExists(deletedPath)) {
                            new File(deletedPath).delete();
                            // The record is looked up by downloadInfo's path so the manager stops
                            // listing the font as downloaded; a failed deletion is only printed.
                            DownloadInfo deletedFile =  downloadManager.findByFontPath(downloadInfo.getFontPath());
                            if(deletedFile != null){
                                try {
                                    downloadManager.deleteDownload(deletedFile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Without a sample URL there is nothing left to preview, so the page
                            // closes. Otherwise the download layout goes back to its waiting
                            // state.
                            if (fontFile.getSampleURL() == null) {
                                finish();
                            } else {
                                refreshDownloadState();
                                downloadLayoutHolder.resetToWaiting();
                                downloadLayoutHolder.showDownloadState();
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * Updates both the field and its label; called from downloadReceiver after each successful
     * download.
     */
    private void setDownloadCount(int count) {
        downloadCount = count;
        downloadCountView.setText(getString(R.string.downloaded) + ": " + count);}

    private void updateUseButtonState() {
        // The system font name is matched as a substring of the file name. A match shows the
        // in-use label and makes the button unclickable.
        if (fontFile.getFileName().contains(FontUtil.getSystemFontName())) {
            useButton.setClickable(false);
            useButton.setText(R.string.useing);
            useButton.setBackgroundResource(R.drawable.lorreto_font_use_button_bg);
            deleteButton.setVisibility(View.GONE);
        } else if (localFile != null && localFile.exists()) {
            // For a local copy, the font name read from its path is matched against the system
            // font instead.
            String localFontName = FontUtil.getFontNameFromPath(localFile);
            String systemFontName = FontUtil.getSystemFontName();
            if (localFontName.contains(systemFontName)) {
                useButton.setClickable(false);
                useButton.setText(R.string.useing);
                useButton.setBackgroundResource(R.drawable.lorreto_font_use_button_bg);
                deleteButton.setVisibility(View.GONE);
            } else {
                useButton.setClickable(true);
                useButton.setText(R.string.use);
                useButton.setBackgroundResource(R.drawable.lorreto_download_button_bg);
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            useButton.setClickable(true);
            useButton.setText(R.string.use);
            useButton.setBackgroundResource(R.drawable.lorreto_download_button_bg);
            if (fontFile.getFile().getPath().contains("zalvovex/download/fonts/")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
        deleteButton.setVisibility(View.GONE);
    }

    private void refreshDownloadState() {
        // Three states: the file exists, only a local copy exists, or neither exists. Only the
        // last shows the download layout instead of the use button.
        if (fontFile.exists()) {
            useButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            updateUseButtonState();
        } else {
            if (localFile != null && localFile.exists()) {
                useButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                updateUseButtonState();
            } else {
                useButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the size and version texts already on screen. The button label is looked up by name as
     * "capital_off", passing the platform OK text as the third argument.
     */
    public void showFontDetail(View view) {
        String strSize = String.valueOf(this.sizeView.getText());
        String version = String.valueOf(this.versionView.getText());
        String detail = strSize + "\n" + version;
        new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this)).setTitle(R.string.details)
                .setMessage(detail).setPositiveButton(
                        ReflectionUtil.getAndroidString(
                                getApplicationContext(), "capital_off",
                                getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).create().show();
    }

    private void loadSampleTypeface() {
        // Samples are cached under zalvovex/download/.sample/ with the font's file name, and a
        // readable cached copy is used without any network access.
        File sample = new File(StoragePaths.externalRoot + "zalvovex/download/.sample/" +
                fontFile.getFileName());
        if (sample.exists()) {
            try {
                wordTextLayout.setTypeface(Typeface.createFromFile(sample));
                return;
            } catch (Exception e) {
                Log.e("FontActivity", e.toString());
            }
        }
        // Without a network connection a toast is shown and the preview keeps its current
        // typeface.
        if (NetworkUtils.isNetworkConnected(this))
        {
            // A throwaway CloudFontFile carries only the sample path and URL, so downloadSample
            // writes to the same cache file that is checked above.
            final CloudFontFile sample1 = new CloudFontFile();
            sample1.setSampleFile(sample);
            sample1.setSampleURL(fontFile.getSampleURL());
            if (sampleProgressBar != null && themeUtil.isShowDownloadSampleDialog(this)) {
                sampleProgressBar.setVisibility(View.VISIBLE);
            }

            CloudFontCatalog.downloadSample(sample1, new DownloadListener() {
                @Override
                public void onResult(int resultCode) {
                    if (sampleProgressBar != null && sampleProgressBar.isShown()) {
                        sampleProgressBar.setVisibility(View.GONE);
                    }
                    try {
                        wordTextLayout.setTypeface(Typeface.createFromFile(sample1.getSampleFile()));
                    } catch (Exception e) {
                        Log.e("FontActivity", e.toString());
                    }
                }

                @Override
                public void onFileResult(int fontId, int versionCode,
                                         String filePath) {
                    if (sampleProgressBar != null && sampleProgressBar.isShown()) {
                        sampleProgressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onProgress(int fileIndex, long downSize,
                                       long fileSize, int percent) {}
            });
        } else {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so that PermissionManager can call the PermissionCallback given in
        // applyTextColorsAndTypeface.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void togglePraise(String fileName) {
        // A logged-out user is sent to login and no request is made, so the user has to tap again
        // after logging in.
        if (!FontCacheManager.isLoggedIn(this)) {
            FontCacheManager.startLogin(this);
        } else {
            FontCacheManager.log("login success,processPraise mPrasied = " + praised);
            if (this.praised) {
                // The current favCount goes with the request. The local count, button state and
                // label change only on errno 0, errno -10 shows an account message and other codes
                // are ignored.
                FontCacheManager.cancelPraiseFont(this, fileName, favCount, new FontResultCallback() {
                    @Override
                    public void onResult(int errno, Object obj) {
                        if (errno == 0) {
                            praised = false;
                            favCount -= 1;
                            favButton.setSelected(false);
                            favCountView.setText(favCount + "");
                        } else if (errno == -10) {
                            Toast.makeText(FontActivity.this, R.string.account_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                FontCacheManager.praiseFont(this, fileName, favCount, new FontResultCallback() {
                    @Override
                    public void onResult(int errno, Object obj) {
                        if (errno == 0) {
                            praised = true;
                            favCount += 1;
                            favButton.setSelected(true);
                            favCountView.setText(favCount + "");
                        } else if (errno == -10) {
                            Toast.makeText(FontActivity.this, R.string.account_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    private void reportDownload() {
        // The incremented count is stored before the server call, and only errno -10 produces a
        // message.
        FontCacheManager.updateDownloadCount(this, fontFileName, downloadCount);
        FontCacheManager.recordFontDownload(this, fontFileName, downloadCount, new FontResultCallback() {
            @Override
            public void onResult(int errno, Object obj) {
                if (errno == 0) {
                } else if (errno == -10) {
                    Toast.makeText(FontActivity.this, R.string.account_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects FontCacheManager.queryFontCounts to return at least three values: downloads, likes,
     * and 1 when the user has liked the font.
     */
    class QueryCountsTask extends AsyncTask<String, String, int[]> {
        QueryCountsTask() {}

        @Override
        protected int[] doInBackground(String... arg0) {
            int[] result = FontCacheManager.queryFontCounts(fontFileName, getContentResolver());

            // The fields are set on the background thread, and the views are updated only in
            // onPostExecute.
            downloadCount = result[0];
            favCount = result[1];

            return result;
        }

        @Override
        protected void onPostExecute(int[] result) {
            super.onPostExecute(result);
            // Writes the label directly rather than through setDownloadCount, because
            // downloadCount was already set in doInBackground.
            downloadCountView.setText(getString(R.string.downloaded) + ": " + result[0]);
            favCountView.setText(result[1] + "");
            if (result[2] == 1) {
                praised = true;
                favButton.setSelected(true);
            } else {
                favButton.setSelected(false);
            }
        }
    }


    /**
     * The only message the Handler handles; onPause removes it and applyFontAndGoHome starts it.
     */
    private final static int FONT_CHECK_MSG = 1;
    private DeviceInfos appConfig = null;
    // Polls up to five times until the applied font shows up as the system font.
    private Handler handler = new Handler() {
        // The first check runs 200 ms after applying and each miss waits another 200 ms. The count
        // reaches 5 on the check at 1000 ms, and polling stops there if the font still does not
        // match.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FONT_CHECK_MSG:
                    checkRetries++;
                    // Pending copies are removed first so that a new apply and a running poll
                    // never leave two chains going.
                    handler.removeMessages(FONT_CHECK_MSG);
                    if (fontFile.getFileName().contains(FontUtil.getSystemFontName())) {
                        refreshDownloadState();
                        checkRetries = 0;
                    } else {
                        if (checkRetries < 5) {
                            handler.sendEmptyMessageDelayed(FONT_CHECK_MSG, 200);
                        } else {
                            checkRetries = 0;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A success broadcast sends a download event, updates the buttons, raises the count by one and
     * reports it. A change broadcast only redraws progress.
     */
    BroadcastReceiver downloadReceiver =new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bravetix.lovely.downloadsuccess".equals(intent.getAction())) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Download").setAction("Download font").setLabel(fontFile.getName()).build());
                refreshDownloadState();
                FontActivity.this.setDownloadCount(FontActivity.this.downloadCount + 1);
                FontActivity.this.reportDownload();
            } else if ("com.bravetix.lovely.downloadchange".equals(intent.getAction())){
                downloadLayoutHolder.refreshProgress();
            }
        }
    };

}
