/*
 * Works out which font-replacement service the device carries and builds the shell script that
 * installs a downloaded font through it. Detection checks an installed container package, the
 * fontd binaries under /system/bin, and a static VERSION field on either of two native manager
 * classes; both getFontServiceName and getNativeManagerVersion read that field through
 * getClassVersion. sendUpdateBroadcast calls buildShellScript to rewrite a semicolon-separated
 * command string. It then puts steps in front that stage the font as /data/fonts/default_fonts,
 * and sends the script in an UPDATE_FONTS broadcast.
 */
package com.obleria.zalvovex.fonts.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class UpgradeVersionControl {

    /**
     * Returns the versionCode of the installed package named com.lovelyfont.defcontainer, compared
     * case-insensitively, or -1 when none matches. If several match, the last one in the list
     * wins. Both locks are on the same class monitor, which is reentrant, so the inner block never
     * blocks.
     */
    public static int getDefContainerVersion(Context context) {
        int versionCode = -1;
        synchronized (UpgradeVersionControl.class) {
            List<PackageInfo> packageInfoList;
            synchronized (UpgradeVersionControl.class) {
                packageInfoList = context.getPackageManager().getInstalledPackages(0);
            }
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                if (packageInfo.packageName.equalsIgnoreCase("com.lovelyfont.defcontainer")) {
                    versionCode = packageInfo.versionCode;
                }
            }
            return versionCode;
        }
    }

    /**
     * Builds a label for the service. It returns "APK_<version>" when the container package is
     * present. Otherwise it joins the markers found: fontd alone plus native class version 3 gives
     * "fontd_lovefonts_3". With both binaries present the two fontd markers are appended back to
     * back. When nothing is found the result is "not_recognize".
     */
    public static String getFontServiceName(Context context) {
        int defContainerVersion = getDefContainerVersion(context);
        if (defContainerVersion > 0) {
            return "APK_" + defContainerVersion;
        }

        String versionName = null;
        StringBuffer fontServiceName = new StringBuffer();
        boolean fontd = new File("/system/bin/fontd").exists();
        boolean fontdNoReboot = new File("/system/bin/fontd_noreboot").exists();
        if(fontd) {
            fontServiceName.append("fontd");
        }
        if(fontdNoReboot) {
            fontServiceName.append("fontd_noreboot");
        }
        int zalvoVexVersion = getClassVersion("com.android.zalvovex.ZalvoVexManagerNative");
        if (zalvoVexVersion > 0) {
            fontServiceName.append("_lovefonts_").append(zalvoVexVersion).toString();
        } else {
            // The second class is only consulted when the first gives no positive VERSION, so a
            // device never gets both suffixes.
            int bravetixVersion = getClassVersion("com.bravetix.ZalvoVexManagerNative");
            if (bravetixVersion > 0) {
                fontServiceName.append("_bravetix_").append(bravetixVersion).toString();
            }
        }

        if (fontServiceName != null && fontServiceName.length() > 0) {
            versionName = fontServiceName.toString();
        } else {
            versionName = "not_recognize";
        }
        return versionName;
    }
    

    /**
     * True only on API 21 exactly, when neither native class reports a positive version but at
     * least one fontd binary exists.
     */
    public static boolean needsLegacyFontFix() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                && getNativeManagerVersion() <= 0
                && hasFontdBinary();
    }

    /**
     * Uses the same lookup order as getFontServiceName: the first class with a positive VERSION
     * wins, and -1 is returned when neither has one.
     */
    public static int getNativeManagerVersion() {
        int nativeVersion = getClassVersion("com.android.zalvovex.ZalvoVexManagerNative");
        if (nativeVersion > 0) {
            return nativeVersion;
        }
        int bravetixVersion = getClassVersion("com.bravetix.ZalvoVexManagerNative");
        if (bravetixVersion > 0) {
            return bravetixVersion;
        }
        return -1;
    }

    private static int getClassVersion(String className) {
        try {
            // VERSION is read as a static int, hence the null receiver. A missing class, a missing
            // field or an inaccessible field all log the same warning and give -1.
            return Class.forName(className).getField("VERSION").getInt(null);
        } catch (ClassNotFoundException e) {
            Log.w("UpgradeVersionControl", "zalvovex class ZalvoVexManagerNative not found!");
            return -1;
        } catch (IllegalAccessException e2) {
            Log.w("UpgradeVersionControl", "zalvovex class ZalvoVexManagerNative not found!");
            return -1;
        } catch (NoSuchFieldException e3) {
            Log.w("UpgradeVersionControl", "zalvovex class ZalvoVexManagerNative not found!");
            return -1;
        }
    }

    public static boolean hasFontdBinary() {
        return new File("/system/bin/fontd").exists()
                || new File("/system/bin/fontd_noreboot").exists();
    }

    // Broadcasts the shell commands that copy the new font into place to the font service
    public static void sendUpdateBroadcast(String commands, String fontsUpdatePath) {
        Intent intent;
        intent = new Intent("com.zalvovex.broadcast.UPDATE_FONTS");
        Bundle bundle = new Bundle();
        // fontsUpdatePath is passed as both path arguments, so an "rm ... src" command turns into
        // deleting the downloaded file itself at the end of the script.
        String buildCommands = buildShellScript(commands, fontsUpdatePath, fontsUpdatePath);
        String copyTempFontCommands = "cat " + fontsUpdatePath + " > /data/fonts/default_fonts;";
        // Order matters: the old default_fonts is removed, the download is copied into it, and
        // only then do the rewritten commands move default_fonts onto the target path.
        buildCommands = "rm -r /data/fonts/default_fonts;" + copyTempFontCommands + buildCommands;
        bundle.putString("zalvovex_shell", buildCommands);
        bundle.putBoolean("zalvovex_update", true);
        intent.putExtras(bundle);
        intent.setAction("com.zalvovex.broadcast.UPDATE_FONTS");
        x.app().sendBroadcast(intent);
    }

    /**
     * Rewrites each ";"-separated command by kind. It returns null for null input and "" when
     * nothing survives. The kind tests are substring checks made in order rm, mv, start. An rm
     * command is kept only if it mentions "src", and then becomes a trailing "rm -rf <path>;". An
     * mv command yields a leading rm of its target, a move of default_fonts onto it, and a chmod
     * 777 of it. A start command loses its "start " prefix. Any other command gets the current
     * target appended.
     */
    public static String buildShellScript(String commands, String path, String fontsUpdatePath) {
        String buildCommands = null;
        if (commands != null) {
            String endCommands = null;
            String startCommands = null;

            List<String> commandArray = new ArrayList<>();
            buildCommands = "";
            String[] splitCommands = commands.split(";");
            // The target starts as fontsUpdatePath, so commands before any mv get the download
            // path appended. Each later mv replaces it, and only the last mv's leading rm survives
            // because startCommands is overwritten.
            String mv_oldPath = fontsUpdatePath;
            for (int i = 0; i < splitCommands.length; i++) {
                if (splitCommands[i].contains("rm")) {
                    if (splitCommands[i].contains("src")) {
                        endCommands = "rm -rf " + path + ";";
                    }
                } else if (splitCommands[i].contains("mv")) {
                    // Collapsing runs of spaces lets token 2 be the destination: "mv a Roboto.ttf"
                    // gives /data/fonts/Roboto.ttf. A single leading space adds an empty first
                    // token and shifts this to "a".
                    String mvCommand = splitCommands[i].replaceAll(" {2,}", " ");
                    mv_oldPath = "/data/fonts/" + mvCommand.split(" ")[2];
                    startCommands = "rm -rf " + mv_oldPath + ";";
                    String copy_default_fontCommands = "mv  " + "/data/fonts/default_fonts"
                            + " " + mv_oldPath + ";";
                    String chmodCommands = "chmod 777 " + mv_oldPath + ";";
                    commandArray.add(copy_default_fontCommands);
                    commandArray.add(chmodCommands);
                } else if (splitCommands[i].contains("start")) {
                    String startCommand = splitCommands[i].replaceAll(" {2,}", " ");
                    // A bare "start" with nothing after it is dropped rather than emitted as an
                    // empty command.
                    if (startCommand.length() > "start".length() + 1) {
                        startCommand = startCommand.substring("start".length() + 1);
                        commandArray.add(startCommand + ";");
                    }
                } else {
                    if (mv_oldPath != null) {
                        commandArray.add(splitCommands[i] + " " + mv_oldPath + ";");
                    } else {
                        commandArray.add(splitCommands[i] + ";");
                    }
                }
            }
            // The target's rm always runs first and the src cleanup always runs last, whatever
            // their place in the input.
            if (startCommands != null) {
                commandArray.add(0, startCommands);
            }
            if (endCommands != null) {
                commandArray.add(endCommands);
            }
            for (int i = 0; i < commandArray.size(); i++) {
                buildCommands += commandArray.get(i);
            }
        }
        return buildCommands;
    }
}
