package com.obleria.zalvovex.fonts.manager;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.custom.FontTipDialogs;
import com.obleria.zalvovex.fonts.data.HuaweiThemeInstaller;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.DeviceInfo;
import com.obleria.zalvovex.fonts.utils.FontInstaller;
import com.obleria.zalvovex.fonts.utils.PackageUtil;
import com.obleria.zalvovex.fonts.utils.ShellUtils;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Chooses how a downloaded font is applied, based on the brand and ROM that DeviceInfo detects.
 */
public class UseFontManager {
    private Context context = null;
    private FontInstaller fontInstaller;
    private static UseFontManager instance = null;
    private static boolean customMode = false;

    /**
     * customMode is static, so each new instance overwrites it for every instance with the current
     * ROM check.
     */
    public UseFontManager(Context context) {
        this.context = context;
        fontInstaller = FontInstaller.getInstance(this.context);
        customMode = DeviceInfo.getInstance(this.context).isFlipFontSupported();
    }

    /**
     * The first matching brand test wins. An Oppo device takes the APK path even when customMode
     * is set. firstUse matters only in customMode, where the first use opens the settings screen
     * instead of installing. A null firstUse fails on unboxing, but only once that branch is
     * reached.
     */
    public void useFont(DownloadInfo downloadInfo, Boolean firstUse) {

        if (DeviceInfo.isOppo()) {
            String value = SystemProperties.get("ro.build.version.opporom", null);
            Log.d("zalvovex", value);
            fontInstaller.installApk(downloadInfo.getFontSavePath());
        } else if (customMode) {
            if (firstUse) {
                FontTipDialogs.openSamsungFontSettings(context);
            } else {
                fontInstaller.installApk(downloadInfo.getFontSavePath());
            }
        } else if (DeviceInfo.isVivo()) {
            fontInstaller.installApk(downloadInfo.getFontSavePath());
        } else if (DeviceInfo.isMeizu()) {
            fontInstaller.copyFontFiles(downloadInfo.getFontSavePath());
        } else if (DeviceInfo.isHuawei()) {
            // Without the theme manager package installed, nothing happens and no message is
            // shown.
            if (PackageUtil.isPackageInstalled(context, "com.huawei.android.thememanager")) {
                new HuaweiThemeInstaller().showInstallDialog(context, downloadInfo);
            }
        } else if (DeviceInfo.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && new File(StoragePaths.externalRoot + context.getString(R.string.font)).exists()) {
            fontInstaller.applyMountOnly(downloadInfo.getFontSavePath());
        } else {
            // All three root paths remount system first, and the install task starts only after a
            // successful remount. Only the last path shows the root tips dialog on failure.
            if(DeviceInfo.isRooted()){
                if (!ShellUtils.remountSystem()) {
                    Toast.makeText(context, R.string.root_tips_message , Toast.LENGTH_SHORT).show();
                } else {
                    installFontInBackground(downloadInfo);

                }

            }else if(DeviceInfo.isLegacyStorageDevice()){
                if (!ShellUtils.remountSystem()) {
                    Toast.makeText(context, R.string.root_tips_message , Toast.LENGTH_SHORT).show();
                } else {
                    installFontInBackground(downloadInfo);

                }
            }else {
                if(!ShellUtils.remountSystem()){
                    Toast.makeText(context, R.string.phone_no_root, Toast.LENGTH_SHORT).show();
                    FontTipDialogs.showRootTipsDialog(context, fontInstaller);
                }else {
                    installFontInBackground(downloadInfo);
                }
            }
        }
    }


    /**
     * Each call builds its own single-thread executor with an unbounded queue, so installs from
     * separate calls do not wait for each other.
     */
    private void installFontInBackground(DownloadInfo info){
        LinkedBlockingQueue<Runnable>  queue = new LinkedBlockingQueue<>() ;
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1,1,0, TimeUnit.MILLISECONDS,queue);
        new InstallCommonTask(context).executeOnExecutor(threadPoolExecutor,info.getFontSavePath());
    }


    /**
     * Opens the system screen for choosing or restoring a font. The order is custom ROM, Oppo,
     * Xiaomi/MIUI, Huawei, then Lenovo. Any other device gets no screen.
     */
    public void openFontSettings() {
        if (DeviceInfo.getInstance(context).isFlipFontSupported()) {
            try {
                Intent intent = new Intent();
                // This activity may not exist on a given ROM. The exception is caught and only
                // printed.
                intent.setClassName("com.android.settings",
                        "com.android.settings.flipfont.FontListProgressActivity");
                // NEW_TASK is required because the stored context need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (DeviceInfo.isOppo()) {
            // Unlike the other branches, this start is not wrapped in try/catch.
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            String brand = android.os.Build.BRAND;
            boolean isXiaomi = brand.equals("Xiaomi");
            // Matches MIUI through DISPLAY ignoring case, or Xiaomi through BRAND or DISPLAY with
            // an exact, case-sensitive match.
            if ((android.os.Build.DISPLAY != null && android.os.Build.DISPLAY.equalsIgnoreCase("miui"))
                    | isXiaomi | android.os.Build.DISPLAY.equals("Xiaomi")) {
                showMiuiRestoreDialog(context.getString(R.string.miui_restore_default_font));
            }
            else if (android.os.Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                showHuaweiRestoreDialog(context.getString(R.string.huawei_restore_default_font));
            }else if(DeviceInfo.isLenovo()) {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.lenovo.themecenter",
                            "com.lenovo.themecenter.ui.HomeActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * There is no negative button. Confirm dismisses the dialog before opening MIUI settings.
     */
    private void showMiuiRestoreDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.restore_default_font);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.usefont_alertdialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.MiuiSettings"));
                        context.startActivity(intent);
                    }
                });

        builder.show();
    }

    private void showHuaweiRestoreDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.restore_default_font);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.usefont_alertdialog_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClassName("com.huawei.android.thememanager",
                           "com.huawei.android.thememanager.HwThemeManagerActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

        builder.show();
    }


    /**
     * Runs the root install off the main thread behind a progress dialog. The input is the font
     * save path, and the result is the path actually used.
     */
    class InstallCommonTask extends AsyncTask<String, String, String> {
        private Context mContext = null;
        private ProgressDialog dialog = null;

        public InstallCommonTask(Context context) {
            super();
            this.mContext = context;
            this.dialog = new ProgressDialog(this.mContext);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String fontResPath = params[0];
            // Only the exact prefix with its trailing slash is rewritten, e.g.
            // /storage/emulated/0/a.ttf becomes /storage/emulated/legacy/a.ttf.
            if(DeviceInfo.isLegacyStorageDevice()){
                fontResPath = fontResPath.replace("/storage/emulated/0/","/storage/emulated/legacy/");
                Log.d("zalvovex","after replace installTask path = " + fontResPath);

            }
            // Lenovo is tested before Samsung. Samsung reaches mount-only here without the folder
            // check made in useFont.
            if(DeviceInfo.isLenovo()) {
                fontInstaller.applyFangZhengFonts(fontResPath);
            }else if(DeviceInfo.isSamsung()) {
                fontInstaller.applyMountOnly(fontResPath);
            }else if(DeviceInfo.isNotoDevice()) {
                fontInstaller.applyNotoFallback(fontResPath);
            } else {
                fontInstaller.applyOtherFonts(fontResPath);
            }
            return fontResPath;
        }

        @Override
        protected void onPostExecute(String param) {
            // The dialog may already be closed, so it is dismissed only while still showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            super.onPostExecute(param);
        }
    }
}
