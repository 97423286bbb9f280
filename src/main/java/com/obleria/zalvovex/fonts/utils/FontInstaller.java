/*
 * Replaces system font files with one chosen font by building a single root shell command string
 * and running it through ShellUtils.runCommand. It then reports the outcome to the Handler given
 * to setHandler as an empty message: 1 for success and 0 for failure. Each apply method first
 * remounts /system read-write, then appends overwrite steps from buildFallbackCommand and
 * buildReplaceCommand, which add a target only if that file exists when the string is built.
 * copyFontFiles copies into /data/skin/fonts on a worker thread, and installApk hands an APK to
 * the system installer. setHandler must be called before any install method, since every outcome
 * is sent through the handler.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.obleria.zalvovex.fonts.storage.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * Utility for installing font
 */
public class FontInstaller {

    /**
     * Kept under the shared external storage root, in a "zalvovex/vivo" folder.
     */
    private static final String fontDirectory =
            StoragePaths.externalRoot + File.separator + "zalvovex" + File.separator + "vivo";

    private static FontInstaller instance;
    private Context context;
    private Handler handler;
    /**
     * Result of the latest runCommand, read in the same method right after the call to choose the
     * message. On an exception, three of the four apply methods replace it with exit code -1 and
     * the exception text.
     */
    private ShellUtils.CommandResult lastResult;

    private FontInstaller(Context context) {
        // Keeps the application context rather than the caller's, because the static instance
        // outlives any single Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked creation: the context only matters on the first call, and later calls return
     * the existing instance and ignore their argument.
     */
    public static FontInstaller getInstance(Context context) {
        if (instance == null) {
            synchronized (FontInstaller.class) {
                if (instance == null) {
                    instance = new FontInstaller(context);
                }
            }
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Opens the system package installer for the APK at path; a relative or missing path does
     * nothing and sends no message.
     */
    public void installApk(String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        File apkFile = new File(path);

        if (apkFile.exists() && apkFile.isAbsolute()) {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Copies the same source file to three fixed names under /data/skin/fonts on a new thread,
     * then makes each one world-readable. Because of the &=, message 1 is sent only if all three
     * copies return true; for example true, false, true gives 0. A null path sends no message at
     * all.
     */
    public void copyFontFiles(final String path) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (path != null) {
                        boolean copied = FontFileUtil.copyFile(path, "/data/skin/fonts/DroidSansChinese.ttf");
                        copied &= FontFileUtil.copyFile(path, "/data/skin/fonts/Roboto-Bold.ttf");
                        copied &= FontFileUtil.copyFile(path, "/data/skin/fonts/Roboto-Regular.ttf");
                        try {
                            // Each exec starts its own chmod process and does not wait for it.
                            Runtime.getRuntime().exec("chmod 644 /data/skin/fonts/DroidSansChinese.ttf");
                            Runtime.getRuntime().exec("chmod 644 /data/skin/fonts/Roboto-Bold.ttf");
                            Runtime.getRuntime().exec("chmod 644 /data/skin/fonts/Roboto-Regular.ttf");
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure to start chmod reports failure and returns, so only one
                            // message is sent.
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        handler.sendEmptyMessage(copied ? 1 : 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    /**
     * Overwrites DroidSansFallback.ttf and the two FangZheng files with fontPath, on the calling
     * thread. Unlike the other apply methods, an exception sends 0 and returns without logging.
     */
    public void applyFangZhengFonts(String fontPath) {
        try {
            // Both the bundled busybox mount and the plain mount are tried; the ';' separators let
            // the shell go on to the next step even when one of them fails.
            String command = context.getFilesDir() + "/busybox mount -o remount rw /system; mount -o remount rw /system;";
            // replaces DroidSansFallback.ttf with the given font
            command += buildFallbackCommand(fontPath);
            // replaces FangZhengLTH.ttf with the given font
            command += buildReplaceCommand(fontPath, "/system/fonts/FangZhengLTH.ttf");
            // replaces FangZhengLTXH.ttf with the given font
            command += buildReplaceCommand(fontPath, "/system/fonts/FangZhengLTXH.ttf");
            lastResult = ShellUtils.runCommand(command);
        } catch (Exception e) {
            handler.sendEmptyMessage(0);
            return;
        }

        // Exit code 0 sends 1 and logs standard output; any other code sends 0 and logs the error
        // output.
        if (lastResult.exitCode == 0) {
            handler.sendEmptyMessage(1);
            logMessage(lastResult.output);
        } else {
            handler.sendEmptyMessage(0);
            logMessage(lastResult.errorOutput);
        }
    }

    public void applyOtherFonts(String fontPath) {
        try {
            // Makes the bundled busybox executable before the remount that calls it.
            String command = "chmod 777 " + context.getFilesDir() + "/busybox;";
            command += context.getFilesDir() + "/busybox mount -o remount rw /system;mount -o remount rw /system;";
            command += buildFallbackCommand(fontPath);
            command += buildReplaceCommand(fontPath, "/system/fonts/hifont.ttf");
            command += buildReplaceCommand(fontPath, "/system/fonts/Roboto-Regular.ttf");
            command += buildReplaceCommand(fontPath, "/system/fonts/DroidSans.ttf");
            command += buildReplaceCommand(fontPath, "/system/fonts/MTLmr3m.ttf");
            command += buildReplaceCommand(fontPath, "/system/fonts/NotoSansHans-Regular.otf");
            if (new File("/system/fonts/NanumGothic.ttf").exists()) {
                // NanumGothic is not overwritten, only set back to mode 644.
                command += "chmod 644 /system/fonts/NanumGothic.ttf;";
            }
            lastResult = ShellUtils.runCommand(command);
            Log.d("jdoe", "result.success = " + lastResult.output + ", error : " + lastResult.errorOutput);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("change_others " + e.toString());
            // A synthetic failure result lets the shared check below report 0 and log the
            // exception text.
            lastResult = new ShellUtils.CommandResult(-1, null, e.toString());
        }
        if (lastResult.exitCode == 0) {
            handler.sendEmptyMessage(1);
            logMessage(lastResult.output);
        } else {
            handler.sendEmptyMessage(0);
            logMessage(lastResult.errorOutput);
        }
    }

    /**
     * If DroidSansFallback.ttf is absent, the command holds only the two remounts.
     */
    public void applyMountOnly(String fontPath) {
        try {
            String command = context.getFilesDir() + "/busybox mount -o remount rw /system;mount -o remount rw /system;";
            command += buildFallbackCommand(fontPath);
            lastResult = ShellUtils.runCommand(command);
        } catch (Exception e) {
            lastResult = new ShellUtils.CommandResult(-1, null, e.toString());
        }

        if (lastResult.exitCode == 0) {
            handler.sendEmptyMessage(1);
            logMessage(lastResult.output);
        } else {
            handler.sendEmptyMessage(0);
            logMessage(lastResult.errorOutput);
        }
    }

    /**
     * Targets the .ttf variant of NotoSansHans-Regular, where applyOtherFonts targets the .otf
     * one.
     */
    public void applyNotoFallback(String fontPath) {
        try {
            String command = context.getFilesDir() + "/busybox mount -o remount rw /system;mount -o remount rw /system;";
            command += buildFallbackCommand(fontPath);
            command += buildReplaceCommand(fontPath, "/system/fonts/NotoSansHans-Regular.ttf");
            if (new File("/system/fonts/NanumGothic.ttf").exists()) {
                command += "chmod 644 /system/fonts/NanumGothic.ttf;";
            }
            lastResult = ShellUtils.runCommand(command);
        } catch (Exception e) {
            lastResult = new ShellUtils.CommandResult(-1, null, e.toString());
        }

        if (lastResult.exitCode == 0) {
            handler.sendEmptyMessage(1);
            logMessage(lastResult.output);
        } else {
            handler.sendEmptyMessage(0);
            logMessage(lastResult.errorOutput);
        }
    }

    /**
     * Returns "" when targetPath does not exist at build time, so absent targets are skipped.
     * chattr -i clears the immutable attribute so cat can write, and chmod 644 leaves the file
     * world-readable. For example, fontPath /sdcard/a.ttf and target /system/fonts/hifont.ttf give
     * <filesDir>/busybox chattr -i /system/fonts/hifont.ttf;cat '/sdcard/a.ttf' >
     * /system/fonts/hifont.ttf;chmod 644 /system/fonts/hifont.ttf;
     */
    private String buildReplaceCommand(String fontPath, String targetPath) {
        String command = "";
        if (new File(targetPath).exists()) {
            logMessage(targetPath + " exists");

            // make writable
            command += context.getFilesDir() + "/busybox chattr -i " + targetPath + ";";
            // overwrite with the given font
            command += "cat " + shellQuote(fontPath) + " > " + targetPath + ";";
            command += "chmod 644 " + targetPath + ";";
        }
        return command;
    }

    /**
     * Same three steps as buildReplaceCommand, fixed to /system/fonts/DroidSansFallback.ttf.
     */
    private String buildFallbackCommand(String fontPath) {
        String command = "";
        if (new File("/system/fonts/DroidSansFallback.ttf").exists()) {
            logMessage("/system/fonts/DroidSansFallback.ttf exists");

            // make writable
            command += context.getFilesDir() + "/busybox chattr -i /system/fonts/DroidSansFallback.ttf;";
            // overwrite with the given font
            command += "cat " + shellQuote(fontPath) + " > /system/fonts/DroidSansFallback.ttf;";
            command += "chmod 644 /system/fonts/DroidSansFallback.ttf;";
        }
        return command;
    }

    /**
     * Wraps value in single quotes so the shell takes it literally. Each embedded quote becomes
     * '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s'. A null value becomes the
     * text 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    private void logMessage(String message) {
        // The empty-string prefix turns a null message into the text "null".
        Log.d("zalvovex", "" + message);
    }

}
