/*
 * Shows one locally stored font, received as a DownloadInfo in the launching intent's "tag" extra,
 * and lets the user apply it or delete it. onCreate reads the record, derives fontTag from the
 * file name, builds the views and registers a package-added receiver. The use button goes to
 * useFont. When defContainerAvailable is true, useFont checks storage permission and then runs
 * applyFontFromStorage, which installs the font, copies it on a background thread and sets
 * pendingUse. Otherwise it hands the record to UseFontManager. pendingUse ties the apply step to
 * onResume and onConfigurationChanged, and the handler polls the system font name after each
 * apply.
 */
package com.obleria.zalvovex.fonts.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.Tracker;
import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.apply.FontApplier;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.manager.UseFontManager;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.service.ServiceEnvironment;
import com.obleria.zalvovex.fonts.ui.UpopupWindow;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.FontFileUtil;
import com.obleria.zalvovex.fonts.utils.LoginIconStore;
import com.obleria.zalvovex.fonts.utils.FontInstaller;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Detail screen for one downloaded or built-in font. It finishes at once when no DownloadInfo
 * arrives in the intent.
 */
public class H5LocalFontActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * The font record taken from the intent extras. Every other method reads it, and onCreate
     * finishes the activity while it is still null.
     */
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;
    private TextView sampleDetail;
    private TextView sampleName;
    private ImageView detailImage;
    private TextView fontDetail;
    private Button useButton;
    private Button deleteButton;
    /**
     * Number of polls made in the current handler chain. startFontInstall, onPause and the handler
     * itself reset it to 0.
     */
    private int retryCount =0;
    private Tracker tracker;
    private FontInstaller fontInstaller;
    private String fontName = null;
    private TextView titleTabText;
    private TextView localDetailsLabel;
    private TextView loginBtn;
    private ThemeUtil themeUtil;
    private String language;
    private LinearLayout sampleLayout;
    /**
     * Set when a font has just been applied. onResume and the next onConfigurationChanged read it,
     * and the latter clears it.
     */
    private boolean pendingUse =false;
    private TextView titleTabBack;
    private View titleBar;
    /**
     * Set to true by packageReceiver once the fixed package is found, then passed to
     * UseFontManager.useFont.
     */
    private boolean packageInstalled = false;
    private boolean defContainerAvailable = false;
    /**
     * Short label derived from the file name and sent with the second of each pair of analytics
     * events. It stays null when the name has no "-" and is not the default font.
     */
    private String fontTag = null;
    private boolean romSupported = false;
    private TextView authorLabel;
    private Boolean loginPending =false;
    private Boolean loginChecked =false;
    private boolean useSuccess =false;
    private com.obleria.googleservice.FcmAnalytics analytics;

    /**
     * Sends the app's custom refresh action. confirmDelete calls it after the record and files are
     * gone.
     */
    public void sendRefreshBroadcast() {
        Intent refreshIntent = new Intent("com.bravetix.lovely.refreshLocalList");
        sendBroadcast(refreshIntent);
    }

    // Polls up to five times until the applied font shows up as the system font
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each message counts as one poll. removeMessages drops any queued duplicate,
                    // so only one 200 ms chain is active at a time. From 0, the fifth unmatched
                    // poll raises the count to 5 and stops rescheduling, so checks end about a
                    // second after the first one. A match only resets the counter.
                    retryCount = retryCount + 1;
                    handler.removeMessages(1);
                    if (downloadInfo.getFileName().contains(
                            FontUtil.getSystemFontName())) {
                        retryCount = 0;
                    } else {
                        if (retryCount < 5) {
                            handler.sendEmptyMessageDelayed(1, 200);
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

    /**
     * Image options for the detail picture: stretched to the view with FIT_XY, no crop, memory
     * cache on, GIFs not ignored.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY).setIgnoreGif(false)
            .setUseMemCache(true).setCrop(false).setImageScaleType(ImageView.ScaleType.FIT_XY)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeUtil = ThemeUtil.getInstance();
        int themeId = themeUtil.getThemeId(this);
        // The theme is set before setContentView, so the inflated layout picks it up.
        this.setTheme(themeId);
        mOrientationPortrait=themeUtil.isPortraitOrientation(this);
        themeUtil.applyChannel(this,true);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getDefaultTracker();
        analytics= com.obleria.googleservice.FcmAnalytics.getInstance(this);
        analytics.logContentSelect("detail_browser_local", null);
        fontInstaller = FontInstaller.getInstance(this);
        // The shared installer gets this activity's polling handler.
        fontInstaller.setHandler(handler);
        setContentView(R.layout.h5_local_font_activity);
        language = ThemeUtil.getLanguage();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                downloadInfo = (DownloadInfo) intent.getExtras()
                        .getSerializable("tag");
                downloadManager = DownloadManager.getInstance();
                fontName = downloadInfo.getFontName();
                String fileName = downloadInfo.getFileName();
                // fontTag examples: "Roboto-Regular.ttf" gives "default". "abc_Foo-Bold.ttf"
                // splits on "-" to "abc_Foo" and then takes the part after the first "_", giving
                // "Foo". "Plain.ttf" has no "-", so fontTag stays null.
                if (fileName.contains("Roboto-Regular")) {
                    fontTag = "default";
                } else if (fileName.contains("-")) {
                    fontTag = fileName.split("-")[0];
                    if (fontTag.contains("_")) {
                        fontTag = fontTag.split("_")[1];
                    }
                }
            }
        }
        // Without a font record (no intent or no extras) there is nothing to show.
        if (downloadInfo == null) {
            this.finish();
            return;
        }
        initViews();
        registerPackageReceiver();
        setPreviewImageForLocale();
        TitleBarHelper.styleTitleText(titleTabText,this);
        if (LocaleUtils.isRightToLeft()) {

            // Under a right-to-left locale the back arrow is turned 180 degrees so it points the
            // other way.
            titleTabBack.setRotation(titleTabBack.getRotation() + 180);
        }
        applyTitleBarStyle();
        // These are read only after initViews has run, so the checks in initViews see
        // defContainerAvailable at its initial false. updateUseButton and useFont see the value read here.
        defContainerAvailable = ServiceEnvironment.getInstance(this).isDefContainerAvailable();
        romSupported = ServiceEnvironment.getInstance(this).isRomSupported();
    }

    private void initViews() {
        useButton = (Button) findViewById(R.id.h5_use);
        deleteButton = (Button) findViewById(R.id.h5_delete);
        useButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        detailImage = (ImageView) findViewById(R.id.img_detail);
        detailImage.setOnClickListener(this);
        sampleLayout = (LinearLayout) findViewById(R.id.sample_layout);
        sampleDetail = (TextView) findViewById(R.id.sample_detail);
        sampleDetail.setOnClickListener(this);
        sampleName = (TextView) findViewById(R.id.sample_name);
        fontDetail = (TextView) findViewById(R.id.font_detail);
        titleTabText = (TextView) findViewById(R.id.title_tab_text);
        titleTabBack = (TextView) findViewById(R.id.title_tab_back);
        titleBar = findViewById(R.id.title_bar);
        localDetailsLabel= (TextView) findViewById(R.id.local_details);
        // The label reads as the localized "details" string followed by a colon.
        localDetailsLabel.setText(getResources().getString(R.string.zydetails)+":");
        authorLabel = (TextView) findViewById(R.id.h5_author);
        titleTabText.setText(fontName);
        if (downloadInfo.getFontDes() != null) {
            // This turns the few markup pieces used in descriptions into plain text: <br> becomes
            // a newline, curly-quote entities become straight quotes, and &mdash; becomes "-". Any
            // other entity stays as written. The leading newline drops the text below the label.
            fontDetail.setText("\n" + downloadInfo.getFontDes().toString().replace("<br>","\n").replace("&ldquo;","\"").replace("&rdquo;","\"").replace("&mdash;","-"));
        }
        // Picks the preview. If the detail image path fails isFontFileValid (null, or a missing
        // file not named Roboto-Regular) and the font is not the default Roboto, the name is shown
        // in the font itself. Otherwise the picture is loaded with xUtils. The default font always
        // takes the picture branch, and setPreviewImageForLocale then sets its background.
        if (!isFontFileValid(downloadInfo.getDetailImgPath()) && !downloadInfo.getFileName().equals("Roboto-Regular.ttf")) {
            sampleLayout.setVisibility(View.VISIBLE);
            sampleName.setText(fontName);
            applySampleTypeface();
        } else {
            detailImage.setVisibility(View.VISIBLE);
            x.image().bind(detailImage, downloadInfo.getDetailImgPath(),
                    imageOptions);
        }
        // The default font, with no container, keeps an active use button and has no delete
        // button.
        if (downloadInfo.getFileName().contains("Roboto-Regular.ttf") && !defContainerAvailable) {
            useButton.setText(R.string.use);
            useButton.setClickable(true);
            deleteButton.setVisibility(View.GONE);
        }
        // Runs after the default-font check, so it overrides it. A file name or font name
        // containing the current system font name marks the font as in use: the button is disabled
        // and delete is removed.
        if (downloadInfo.getFileName().contains(FontUtil.getSystemFontName()) || downloadInfo.getFontName().contains(FontUtil.getSystemFontName())) {
            useButton.setText(R.string.useing);
            useButton.setClickable(false);
            deleteButton.setVisibility(View.GONE);
        }
        if (downloadInfo.getFontSavePath().contains("system")) {
            // Fonts saved under a path containing "system" cannot be deleted. INVISIBLE, unlike
            // GONE, keeps the button's space in the layout.
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }
    private void applyTitleBarStyle() {
        titleTabBack.setBackgroundResource(R.drawable.back_left_black);
        titleBar.setBackgroundColor(Color.WHITE);
        titleTabText.setTextColor(Color.BLACK);
        TitleBarHelper.styleTitleBar(titleBar,this);
    }

    /**
     * Renders the title, description, label, use button and author in the chosen font, used after
     * an apply as a live preview. A null typeface leaves every view unchanged.
     */
    private void applyTypefaceToTitles() {
        Typeface tface = loadTypeface();
        if (tface != null) {
            titleTabText.setTypeface(tface);
            fontDetail.setTypeface(tface);
            localDetailsLabel.setTypeface(tface);
            useButton.setTypeface(tface);
            authorLabel.setTypeface(tface);
        }
    }

    /**
     * Only sample views that are visible get the typeface. They stay hidden when initViews picked
     * the image branch.
     */
    private void applySampleTypeface() {
        Typeface tface = loadTypeface();
        if (tface != null) {
            if (sampleDetail != null && sampleDetail.getVisibility() == View.VISIBLE) {
                sampleDetail.setTypeface(tface);
            }
            if (sampleName != null && sampleName.getVisibility() == View.VISIBLE) {
                sampleName.setTypeface(tface);
            }
        }
    }

    /**
     * The default font is read from the fixed system path, and only when that file exists. Any
     * other font must pass FontFileUtil.isValidFontPath. Exceptions from createFromFile are caught
     * and yield null, so every caller must handle a null typeface.
     */
    private Typeface loadTypeface() {
        Typeface tface = null;
        try {
            String savePath = downloadInfo.getFontSavePath();
            if (downloadInfo.getFileName().equals("Roboto-Regular.ttf")) {
                File sysFont = new File("/system/fonts/Roboto-Regular.ttf");
                if (sysFont.exists()) {
                    tface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
                }
            } else if (FontFileUtil.isValidFontPath(savePath)) {
                tface = Typeface.createFromFile(savePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tface;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first configuration change after an apply consumes pendingUse and re-renders the
        // texts in the new font. The locale check below is then skipped for that change.
        if (pendingUse) {
            pendingUse = false;
            applyTypefaceToTitles();
            if (useSuccess) {
                Toast.makeText(getApplicationContext(), R.string.used_success, Toast.LENGTH_LONG).show();
                // The toast is shown first and the activity closes 800 ms later through the same
                // handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        H5LocalFontActivity.this.finish();
                    }
                }, 800);
            }
        } else if (!TextUtils.isEmpty(language)) {
            String locale = DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale();
            // When a language was recorded at create time and the current locale no longer
            // contains it, the screen closes. For example, "en" against "en_US" keeps it open, and
            // "en" against "fr_FR" closes it.
            if (!locale.contains(language)) {
                finish();
            }
        }
    }
    /**
     * isInUse matters only when defContainerAvailable is true. Otherwise the button always offers
     * "use".
     */
    private void updateUseButton(boolean isInUse) {
        if (defContainerAvailable) {
            if (isInUse) {
                useButton.setText(R.string.useing);
                useButton.setClickable(false);
                deleteButton.setVisibility(View.GONE);
            } else {
                useButton.setText(R.string.use);
                useButton.setClickable(true);
            }
            if (downloadInfo.getFileName().equals("Roboto-Regular.ttf") && isInUse) {
                useButton.setText(R.string.useing);
                useButton.setClickable(false);
            }
        } else {
            useButton.setText(R.string.use);
            useButton.setClickable(true);
        }
    }

    /**
     * Starts a fresh poll chain: the counter goes to 0 and the first check follows 200 ms after
     * FontApplier is handed the save path.
     */
    private void startFontInstall() {
        FontApplier fontApplier = new FontApplier(getApplicationContext());
        fontApplier.applyFont(downloadInfo.getFontSavePath());
        retryCount = 0;
        handler.sendEmptyMessageDelayed(1, 200);
        pendingUse = true;
    }

    /**
     * Direct-apply path. A null save path falls back to the system Roboto path, which
     * isFontFileValid accepts by name even when the file is missing.
     */
    private void applyFontFromStorage() {
        if (downloadInfo.getFontSavePath() == null) {
            downloadInfo.setFontSavePath("/system/fonts/Roboto-Regular.ttf");
        }
        if (isFontFileValid(downloadInfo.getFontSavePath())) {
            // Order: install and start polling, copy on a background thread, preview the font on
            // this screen, then show the button as in use.
            pendingUse = true;
            startFontInstall();
            applyFontInBackground();
            applyTypefaceToTitles();
            updateUseButton(true);
            // Reports the use only when the font name is not a substring of the system Roboto
            // path. "Roboto-Regular" is skipped and "Lobster" is reported.
            if (!"/system/fonts/Roboto-Regular.ttf".contains(downloadInfo.getFontName())) {
                CloudReporter.getInstance((FontsApplication) getApplicationContext())
                        .reportFontUse(downloadInfo.getFontName(),
                                downloadInfo.getFontId());
            }
        } else {
            // A missing file leaves the button and pendingUse as they were and only shows the
            // broken-file toast.
            Toast.makeText(this, R.string.file_broken, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null path is invalid. Otherwise the path is valid when FontUtil says the file exists, or
     * by name alone when it contains "Roboto-Regular".
     */
    private boolean isFontFileValid(String path) {
        boolean valid = false;
        if (path != null) {
            if (FontUtil.fileExists(path)) {
                valid = true;
            } else if (path.contains("Roboto-Regular")) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Each use is logged twice, once without a tag and once with fontTag. When defContainerAvailable is true
     * the font is applied here directly, which needs write storage permission. Otherwise
     * UseFontManager takes over, and the default font only opens the font settings.
     */
    public void useFont() {
        analytics.logContentSelect("font_use", null);
        analytics.logContentSelect("font_use", fontTag);
        if (defContainerAvailable) {
            // Below API 23 permissions are granted at install time, so PERMISSION_GRANTED is
            // assumed.
            int permissionCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) : PackageManager.PERMISSION_GRANTED;
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 routes the answer to handlePermissionResult, which runs
                // applyFontFromStorage only when permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                applyFontFromStorage();
            }
        } else {
            UseFontManager fontManager = new UseFontManager(this);
            // On the UseFontManager path, the default font is not applied. The font settings open
            // instead.
            if (downloadInfo.getFontName().contains("Roboto-Regular")) {
                fontManager.openFontSettings();
            } else {
                fontManager.useFont(downloadInfo, packageInstalled);
                // The success action is sent as soon as UseFontManager.useFont returns, whatever
                // that call did.
                sendBroadcast(new Intent("com.bravetix.lovely.usefontsuccess"));
                if (!"/system/fonts/Roboto-Regular.ttf".contains(downloadInfo.getFontName())) {
                    CloudReporter.getInstance((FontsApplication) getApplicationContext())
                            .reportFontUse(downloadInfo.getFontName(),
                                    downloadInfo.getFontId());
                }
            }
        }
    }

    /**
     * Opens a confirm dialog. OK deletes the files, logs both analytics events, removes the record
     * from DownloadManager, broadcasts a refresh and closes the screen. Cancel only dismisses the
     * dialog. A null record just logs.
     */
    public void confirmDelete() {
        if (downloadInfo != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(R.string.delete_massage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            deleteFontFiles(downloadInfo);
                            analytics.logContentSelect("font_clear", null);
                            analytics.logContentSelect("font_clear", fontTag);
                            downloadManager.deleteDownload(downloadInfo);
                            sendRefreshBroadcast();
                            H5LocalFontActivity.this.finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
        } else {
            Log.i("H5Local", "error deleteFont!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an apply is still pending, returning to the screen keeps the button shown as in
        // use.
        if (pendingUse) {
            updateUseButton(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll chain while paused and resets the counter, so the next apply starts
        // counting from 0.
        retryCount = 0;
        handler.removeMessages(1);
        FontsManager.getInstance(getApplicationContext()).stopServiceIfIdle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handlePermissionResult(requestCode, grantResults);
    }

    /**
     * Code 0 only warns on denial. For code 1, a grant runs the direct apply. An empty result
     * array, as from a cancelled request, counts as a denial in both cases.
     */
    private void handlePermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyFontFromStorage();
            } else {
                Toast.makeText(this, "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // This pairs with registerPackageReceiver in onCreate, which runs only with a font record.
        if (downloadInfo != null) {
            unregisterReceiver(packageReceiver);
        }
        FontsManager.getInstance(getApplicationContext()).stopServiceIfIdle();
    }

    /**
     * Only the default font gets a localized picture of the system font. The system Roboto path
     * goes to AppInfoDialog.showInfoOnRepeatedTaps, the same call the sample text and detail image
     * clicks make.
     */
    public void setPreviewImageForLocale() {
        if (downloadInfo.getFileName().equals("Roboto-Regular.ttf")) {
            com.obleria.zalvovex.fonts.manager.AppInfoDialog.showInfoOnRepeatedTaps(this,"/system/fonts/Roboto-Regular.ttf");
            String locale = DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale();
            // zh_CN is matched exactly and ar_EG by contains, so a longer ar_EG locale string
            // still matches. Every later branch needs an exact match. en_US and en_GB share one
            // image, as do es_ES/es_US and pt_PT/pt_BR, and any unlisted locale falls back to the
            // English image.
            if ("zh_CN".equals(locale)) {
                detailImage.setBackgroundResource(R.mipmap.systemfont);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().contains("ar_EG")) {
                detailImage.setBackgroundResource(R.mipmap.system_ar);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("bn_IN")) {
                detailImage.setBackgroundResource(R.mipmap.system_bn);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("cs_CZ")) {
                detailImage.setBackgroundResource(R.mipmap.system_cs);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("da_DK")) {
                detailImage.setBackgroundResource(R.mipmap.system_da);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("de_DE")) {
                detailImage.setBackgroundResource(R.mipmap.system_de);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("el_GR")) {
                detailImage.setBackgroundResource(R.mipmap.system_el);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("en_US")) {
                detailImage.setBackgroundResource(R.mipmap.system_en);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("en_GB")) {
                detailImage.setBackgroundResource(R.mipmap.system_en);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("es_ES")) {
                detailImage.setBackgroundResource(R.mipmap.system_es);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("es_US")) {
                detailImage.setBackgroundResource(R.mipmap.system_es);
            }else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("fa_IR")) {
                detailImage.setBackgroundResource(R.mipmap.system_fa);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("fr_FR")) {
                detailImage.setBackgroundResource(R.mipmap.system_fr);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("hi_IN")) {
                detailImage.setBackgroundResource(R.mipmap.system_hi);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("hr_HR")) {
                detailImage.setBackgroundResource(R.mipmap.system_hr);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("hu_HU")) {
                detailImage.setBackgroundResource(R.mipmap.system_hu);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("in_ID")) {
                detailImage.setBackgroundResource(R.mipmap.system_in);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("it_IT")) {
                detailImage.setBackgroundResource(R.mipmap.system_it);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("iw_IL")) {
                detailImage.setBackgroundResource(R.mipmap.system_iw);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("ms_MY")) {
                detailImage.setBackgroundResource(R.mipmap.system_ms);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("nl_NL")) {
                detailImage.setBackgroundResource(R.mipmap.system_nl);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("pl_PL")) {
                detailImage.setBackgroundResource(R.mipmap.system_pl);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("pt_PT")) {
                detailImage.setBackgroundResource(R.mipmap.system_pt);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("pt_BR")) {
                detailImage.setBackgroundResource(R.mipmap.system_pt);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("ro_RO")) {
                detailImage.setBackgroundResource(R.mipmap.system_ro);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("ru_RU")) {
                detailImage.setBackgroundResource(R.mipmap.system_ru);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("sr_RS")) {
                detailImage.setBackgroundResource(R.mipmap.system_sr);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("sv_SE")) {
                detailImage.setBackgroundResource(R.mipmap.system_sv);
            }else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("th_TH")) {
                detailImage.setBackgroundResource(R.mipmap.system_th);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("ur_PK")) {
                detailImage.setBackgroundResource(R.mipmap.system_ur);
            } else if (DeviceInfos.getInstance((android.app.Application) getApplicationContext()).getLocale().equals("vi_VN")) {
                detailImage.setBackgroundResource(R.mipmap.system_vi);
            } else{
                detailImage.setBackgroundResource(R.mipmap.system_en);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The switch matches on view ids. The detail image is checked afterwards by reference,
        // because its id has no case here.
        switch (view.getId()) {
            case R.id.h5_delete:
                confirmDelete();
                break;
            case R.id.h5_use:
                useFont();
                break;
            case R.id.sample_detail:
                com.obleria.zalvovex.fonts.manager.AppInfoDialog.showInfoOnRepeatedTaps(this,"/system/fonts/Roboto-Regular.ttf");
                break;
            default:
                break;
        }
        if (view == detailImage) {
            // Tapping the detail image does something only for the default font.
            if (downloadInfo.getFileName().equals("Roboto-Regular.ttf")){
                com.obleria.zalvovex.fonts.manager.AppInfoDialog.showInfoOnRepeatedTaps(this,"/system/fonts/Roboto-Regular.ttf");

            }
        }
    }

    /**
     * Opened by the menu key. When either login flag is set in preferences, the popup's avatar and
     * user name are filled from the stored icon and the USER_NAME preference.
     */
    private void showMenuPopup() {
        View menuView = LayoutInflater.from(this).inflate(R.layout.menu_dialog, null);
        UpopupWindow menuPopupWindow = new UpopupWindow(this);
        menuPopupWindow.setActivity(this);
        menuPopupWindow.showSettingsMenu(menuView, tracker, analytics, null);
        if (PrefsUtil.getBoolean(this, "isFacebookLogin") || PrefsUtil.getBoolean(this, "isGoogleLogin")) {
            Bitmap bitmap = LoginIconStore.loadLoginIcon(this);
            menuPopupWindow.avatarView.setImageBitmap(bitmap);
            menuPopupWindow.userNameView.setText(PrefsUtil.getString(this, "USER_NAME"));
        }
    }

    /**
     * Runs on every PACKAGE_ADDED, whichever package was added, and checks for the fixed package
     * name. If it is found, packageInstalled becomes true and either the settings or the tips
     * dialog opens, depending on isSupportedDevice. If it is not found, NameNotFoundException
     * leads to the failure toast.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("zalvovex", "mReceiver action:" + intent.getAction());
            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo("com.monotype.android.font.foundation", 0);
                    if (info != null) {
                        packageInstalled = true;
                        if (ServiceEnvironment.getInstance(H5LocalFontActivity.this).isSupportedDevice()) {
                            com.obleria.zalvovex.fonts.custom.FontTipDialogs.openSamsungFontSettings(H5LocalFontActivity.this);
                        } else {
                            com.obleria.zalvovex.fonts.custom.FontTipDialogs.showColorOsTipsDialog(H5LocalFontActivity.this);
                        }
                    } else {
                        Toast.makeText(H5LocalFontActivity.this, R.string.install_failed_tips, Toast.LENGTH_SHORT).show();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(H5LocalFontActivity.this, R.string.install_failed_tips, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    };

    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED intents carry a package: data URI, and a filter without a data scheme
        // matches only intents that have no data.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Static, so it needs only the record. Missing files are skipped. The JSON path replaces the
     * file name inside the save path: "/sdcard/fonts/Foo-Bold.ttf" with versionId "42" becomes
     * "/sdcard/fonts/42.json". Every occurrence of the file name in the path is replaced.
     */
    static void deleteFontFiles(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            String savePath = downloadInfo.getFontSavePath();
            File fontFile = new File(savePath);
            if (fontFile.exists()) {
                fontFile.delete();
            }
            if (downloadInfo.getVersionId() != null) {
                String configPath = savePath.replace(downloadInfo.getFileName(), downloadInfo.getVersionId() + ".json");
                File configFile = new File(configPath);
                if (configFile.exists()) {
                    configFile.delete();
                }
            }
        }
    }

    /**
     * The copy runs off the main thread, and the success action is sent only after copyFontTtf
     * returns. Nothing waits for the thread, which holds the activity until it ends.
     */
    private void applyFontInBackground() {
        new Thread() {
            public void run() {
                FontFileUtil.copyFontTtf(downloadInfo);
                H5LocalFontActivity.this.sendBroadcast(new Intent("com.bravetix.lovely.usefontsuccess"));
            }
        }.start();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here and opens the settings popup. Every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showMenuPopup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
