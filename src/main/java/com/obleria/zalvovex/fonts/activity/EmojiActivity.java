/*
 * Shows one emoji font passed in through the launching intent and lets the user download, apply or
 * delete it, keeping the screen in step with download and apply progress. onCreate resolves the
 * font, preferring a copy preinstalled under the system emoji folder, then builds the views and
 * download record and registers a downloads content observer. onResume merges in any download the
 * shared DownloadManager already tracks and recomputes which controls are visible. Download
 * broadcasts received while the window is attached refresh either the progress or the buttons.
 * Confirming an apply sets pendingUse, and the next configuration change is handled as the point
 * to refresh the buttons and, when the theme asks for it, close the screen.
 */
package com.obleria.zalvovex.fonts.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.bean.FontInfo;
import com.obleria.zalvovex.fonts.custom.ReflectionUtil;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.manager.AppInfoDialog;
import com.obleria.zalvovex.fonts.manager.PermissionManager;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.ui.DownloadLayout;
import com.obleria.zalvovex.fonts.ui.BravetixDownloadLayout;
import com.obleria.zalvovex.fonts.ui.WordTextView;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class EmojiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Content URI watched for download changes; registration passes true, so changes to any row
     * beneath it are reported as well.
     */
    public static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/all_downloads");
    /**
     * Font shown on this screen, read from the "tag" extra; when a preinstalled copy exists, its
     * file is pointed at that copy.
     */
    private CloudFontFile fontFile;

    private WordTextView wordTextLayout;

    private TextView fontPreviewView = null;
    private TextView fontNameView;
    private TextView sizeView;
    private TextView versionView;

    private Button useButton;
    private Button deleteButton;
    private ProgressBar progressBar;

    private long installedSize = -1;
    private String familyName;
    private String downloadTag;
    /**
     * Set when the user confirms an apply and cleared on the next configuration change or on
     * resume, so only a change that follows a confirmed apply is handled as its completion.
     */
    private boolean pendingUse = false;
    private DownloadManager downloadManager;
    private DownloadInfo downloadInfo;
    private BravetixDownloadLayout downloadLayout;
    private BravetixDownloadLayout.DownloadItemView downloadController;
    private String locale;
    private View titleBar;
    /**
     * Read once in onCreate from the theme; when true, a completed apply shows a toast and closes
     * the screen 800 ms later.
     */
    private boolean shouldFinish = false;
    public ThemeUtil themeUtil = null;
    /**
     * Location the font would have if shipped with the system image; checked again on every view
     * update because it decides whether downloading and deleting are offered.
     */
    private File emojiFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission helper's context is set here and again in onResume, so it holds whichever
        // instance last came to the front.
        PermissionManager.getInstance().setContext(this);
        themeUtil = ThemeUtil.getInstance();
        // The theme is set before setContentView so the inflated layout picks up its attributes.
        setTheme(themeUtil.getThemeId(this));
        mOrientationPortrait = themeUtil.isPortraitOrientation(this);
        themeUtil.applyChannel(this, true);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (fontFile == null) {
                    fontFile = (CloudFontFile) bundle.getSerializable("tag");
                }
            }
        }

        // Without a font there is nothing to show; returning here also skips observer
        // registration, which is why onDestroy checks the observer for null.
        if (fontFile == null) {
            finish();
            return;
        }
        // Emoji fonts preinstalled on the system image
        emojiFile = new File("/system/fonts/free/emoji/" + fontFile.getFileName());
        // When the preinstalled copy exists, the font uses it instead of any downloaded file, so
        // preview and apply both use the system path.
        if (emojiFile.exists()){
            fontFile.setFile(emojiFile);
        }

        setContentView(themeUtil.getActivityFontLayout(getApplicationContext()));
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        initViews();
        // initViews assigns titleBar, so the title bar can only be styled after it has run.
        TitleBarHelper.styleTitleBar(titleBar, this);
        contentObserver = new DownloadObserver();
        // The handler field is already built here because instance field initializers run before
        // onCreate.
        getContentResolver().registerContentObserver(DOWNLOADS_URI, true, contentObserver);

        downloadTag = "font_download";
        // The family name is the text before the first dash; for example, "Foo-Regular.ttf" gives
        // "Foo", and a name with no dash is used whole. It keys the stored installed size.
        familyName = fontFile.getFileName().split("-")[0];
        installedSize = PrefsUtil.getLong(EmojiActivity.this, familyName);
        shouldFinish = themeUtil.isFontUsedReturn(this);

        if (fontFile.getId() != null) {
            // The open report is sent 3000 ms later on the main handler, and only for fonts that
            // carry a server id.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloudReporter.getInstance((FontsApplication) getApplicationContext()).reportFontOpen("2", fontFile.getName(), fontFile.getId());
                }
            }, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onDestroy ask the font manager to stop its service when idle, so the
        // request is made even if the activity is paused without being destroyed.
        FontsManager.getInstance(this).stopServiceIfIdle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FontsManager.getInstance(this).stopServiceIfIdle();
        if (contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Binds the views and fills them from fontFile. initDownloadInfo must run before the download
     * layout receives the record, and the item controller is read from the layout's tag only after
     * setDownloadInfo.
     */
    private void initViews() {
        wordTextLayout = (WordTextView) findViewById(R.id.word_text_layout);
        fontNameView = wordTextLayout.getFontNameView();
        fontPreviewView = wordTextLayout.getWordTextView().get(0);
        sizeView = (TextView) findViewById(R.id.size);
        versionView = (TextView) findViewById(R.id.version);
        useButton = (Button) findViewById(R.id.use);
        deleteButton = (Button) findViewById(R.id.delete);
        initDownloadInfo();
        downloadLayout = (BravetixDownloadLayout) findViewById(R.id.download_layout);
        downloadLayout.setFileSize(fontFile.getSize());
        downloadLayout.setDownloadListener(downloadLayoutListener);
        downloadLayout.setDownloadInfo(downloadInfo);
        downloadController = (BravetixDownloadLayout.DownloadItemView) downloadLayout.getTag();

        fontPreviewView.setText(loadEmojiText());
        wordTextLayout.setOnClickListener(this);
        useButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        fontNameView.setText(fontFile.getName());
        DecimalFormat df = new DecimalFormat("##0.00");
        // Size is converted from bytes to megabytes with two decimals; for example, 2621440 bytes
        // gives 2621440 / 1048576 = 2.50.
        String sizeText = getString(R.string.font_size) + df.format(Integer.valueOf(fontFile.getSize()) / 1024.0 / 1024.0);
        sizeView.setText(sizeText);
        versionView.setText(getString(R.string.font_version) + fontFile.getVersion());
        titleBar = findViewById(R.id.title_bar);
        initTitle();
        // The preview switches to the font itself only when its file exists; otherwise the sample
        // text keeps the default typeface.
        if (fontFile.exists()) {
            fontPreviewView.setTypeface(Typeface.createFromFile(fontFile.getFile()));
        }
    }

    /**
     * Builds a fresh download record in the WAITING state whose target is the locale's external
     * folder plus the file name; that path is the key onResume passes to findByFontPath.
     */
    private void initDownloadInfo() {
        downloadManager = DownloadManager.getInstance();
        downloadInfo = new DownloadInfo();
        downloadInfo.setFontName(fontFile.getName());
        downloadInfo.setFileName(fontFile.getFileName());
        downloadInfo.setFontUrl(fontFile.getURL());
        downloadInfo.setFontPath(StorageUtil.getZalvoVexExternalPath(fontFile.getLocale()) + File.separator + fontFile.getFileName());
        downloadInfo.setState(DownloadState.WAITING);
        downloadInfo.setAutoRename(false);
        downloadInfo.setAutoResume(true);
    }

    private void initTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.title_tab_text);
        View titleCenter = findViewById(R.id.title_tab_center);
        TextView titleTextView2 = (TextView) findViewById(R.id.title_tab_text2);
        boolean showCenterText = themeUtil.isTitleBarTextCenter(this);
        titleTextView.setVisibility(showCenterText ? View.GONE : View.VISIBLE);
        titleCenter.setVisibility(showCenterText ? View.VISIBLE : View.GONE);
        titleTextView.setText(fontFile.getName());
        titleTextView2.setText(fontFile.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionManager.getInstance().setContext(this);
        locale = fontFile.getLocale();
        downloadLayout.setActivity(this);
        // If the shared manager already tracks a download to the same path, its record replaces
        // the local one, so progress started earlier is shown.
        DownloadInfo updateInfo = downloadManager.findByFontPath(downloadInfo.getFontPath());
        if (updateInfo != null) {
            downloadInfo = updateInfo;
        }
        downloadLayout.setDownloadInfo(downloadInfo);
        // A pending apply from before the pause is dropped, so a later configuration change is not
        // taken as its completion.
        pendingUse = false;
        refreshDownload();
        updateViewState();
    }


    public void refreshDownload() {
        downloadController.refreshState();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.use) {
            showUseDialog();
        } else if (v.getId() == R.id.delete) {
            showDeleteDialog();
        } else if (v.getId() == R.id.word_text_layout) {
            // Taps on the preview area pass the font file's absolute path to the info dialog
            // helper.
            AppInfoDialog.showInfoOnRepeatedTaps(this, fontFile.getFile().getAbsolutePath());
        }
    }

    private void showUseDialog() {
        // The fixed system emoji path is applied when that path text contains the file name, for
        // example "NotoColorEmoji.ttf"; any other font is applied from its own file, and its use
        // is reported.
        if ("/system/fonts/NotoColorEmoji.ttf".contains(fontFile.getFileName())) {
            new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this)).setTitle(R.string.use_font_title)
                    .setMessage(R.string.use_font_massage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FontsManager.getInstance(EmojiActivity.this).useEmojiFont("/system/fonts/NotoColorEmoji.ttf");
                            pendingUse = true;
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else {
            new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this)).setTitle(R.string.use_font_title)
                    .setMessage(R.string.use_font_massage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FontInfo fontInfo = new FontInfo();
                            fontInfo.fontPath = fontFile.getFile().getAbsolutePath();
                            fontInfo.fontName = fontFile.getFile().getName();
                            // Setting pendingUse marks the next configuration change as the end of
                            // this apply.
                            pendingUse = true;
                            FontsManager.getInstance(EmojiActivity.this).useEmojiFont(fontInfo.fontPath);
                            CloudReporter.getInstance((FontsApplication) getApplicationContext()).reportFontUse(fontFile.getName(), fontFile.getId());
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change after a confirmed apply refreshes the buttons and, if
        // shouldFinish is set, closes the screen after a toast. Otherwise, a known font locale
        // that differs from the device's current locale closes the screen.
        if (pendingUse) {
            updateViewState();
            pendingUse = false;
            if (shouldFinish) {
                Toast.makeText(getApplicationContext(), R.string.used_success, Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 800);
            }
        } else if (!TextUtils.isEmpty(locale)) {
            if (!locale.equals(DeviceInfos.getInstance((Application) getApplicationContext()).getLocale())) {
                finish();
            }
        }
    }

    private void showDeleteDialog() {
        // The path is captured when the dialog is built. Confirming deletes that file only if it
        // still exists, then closes the screen when the font has no sample URL, or otherwise shows
        // the download controls again.
        final String path = fontFile.getFile().getPath();
        new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this)).setTitle(R.string.delete)
                .setMessage(R.string.delete_massage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FontUtil.fileExists(path)) {
                            File file = new File(path);
                            file.delete();
                            if (fontFile.getSampleURL() == null) {
                                finish();
                            } else {
                                updateViewState();
                                downloadController.showDownloadState();
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    private void updateButtons() {
        // Labels for a font that is present. The current emoji font, whose name is contained in
        // this file name, shows a non-clickable in-use label. A preinstalled copy can be applied
        // but not deleted. Otherwise, delete is offered only for files under the app's emoji
        // download folder.
        if (fontFile.getFileName().contains(FontUtil.getEmojiFontName())) {
            useButton.setClickable(false);
            useButton.setText(R.string.useing);
            deleteButton.setVisibility(View.GONE);
        } else if (emojiFile.exists()){
            useButton.setClickable(true);
            useButton.setText(R.string.use);
            deleteButton.setVisibility(View.GONE);
        } else {
            useButton.setClickable(true);
            useButton.setText(R.string.use);
            if (fontFile.getFile().getPath().contains("zalvovex/download/emoji/")) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks the font's own file first, then the preinstalled copy; with neither, the apply and
     * delete buttons hide and the download layout is shown instead.
     */
    private void updateViewState() {
        if (fontFile.exists()) {
            useButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            updateButtons();
        } else if (emojiFile.exists()){
            useButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            updateButtons();
        } else {
            useButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }


    public void showFontDetail(View v) {
        // The detail text reuses what initViews put in the size and version views; the button
        // label is looked up by name, with OK as the fallback.
        String message = sizeView.getText() + "\n" + versionView.getText();
        new AlertDialog.Builder(this, themeUtil.getDialogThemeId(this))
                .setTitle(R.string.details).setMessage(message)
                .setPositiveButton(ReflectionUtil.getAndroidString(getApplicationContext(), "capital_off", getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to the shared PermissionManager, whose context onCreate and onResume point at
        // this activity.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Observer whose callbacks run on the activity's handler; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    private DownloadObserver contentObserver;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private DownloadLayout.OnDownloadListener downloadLayoutListener = new DownloadLayout.OnDownloadListener() {

    };

    /**
     * The receiver is registered when the window attaches and unregistered when it detaches, so
     * the two calls stay paired.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter("com.bravetix.lovely.downloadsuccess");
        intentFilter.addAction("com.bravetix.lovely.downloadchange");
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver(downloadReceiver);
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A success broadcast recomputes which controls show, since the file may now exist; a
            // change broadcast only redraws the progress.
            if ("com.bravetix.lovely.downloadsuccess".equals(intent.getAction())) {
                updateViewState();
            } else if ("com.bravetix.lovely.downloadchange".equals(intent
                    .getAction())) {
                downloadController.refreshProgress();
            }
        }
    };

    /**
     * Reads the asset emojic.txt as preview text. Any exception is logged and the empty initial
     * text is returned, because text is assigned only after the whole read succeeds.
     */
    private String loadEmojiText() {
        String text = "";
        try {
            InputStream input = getAssets().open("emojic.txt");
            text = readText(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Appends a newline after every line, so the lines "a" and "b" give "a\nb\n"; readLine drops
     * the original line endings, so CRLF becomes LF.
     */
    private String readText(InputStream input) throws Exception {
        InputStreamReader reader = new InputStreamReader(input);
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line = "";
        StringBuffer stringBuffer = new StringBuffer("");
        while ((line = bufferedReader.readLine()) != null) {
            stringBuffer.append(line);
            stringBuffer.append("\n");
        }

        return stringBuffer.toString();

    }

}
