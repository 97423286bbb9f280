/*
 * Resolves theme settings, layouts, drawables, dimensions and flags by name from the resources of
 * a separate font package, falling back to local defaults when that package or resource is
 * missing. The package name is kept in a static field that each lookup fills from getFontPackage
 * when it is empty. That method picks the first installed entry of FONT_PACKAGES, or else the
 * app's own package. Each lookup builds a "package:type/name" identifier against that package's
 * Resources and treats an id of 0 as not found. A lazily created singleton exposes the instance
 * methods, while the package name and main view mode are static and shared by all callers.
 */
package com.obleria.zalvovex.fonts.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.ui.BravetixWordTextView;
import com.obleria.zalvovex.fonts.ui.WordTextView;
import com.obleria.zalvovex.fonts.utils.LogUtil;

import java.util.Locale;

public class ThemeUtil {
    public static final String TAG = ThemeUtil.class.getSimpleName();

    private static ThemeUtil instance = null;
    /**
     * Order matters: findInstalledFontPackage returns the first of these that the PackageManager
     * reports as installed.
     */
    public static final String[] FONT_PACKAGES = {
            "com.bravetix.fonts",
            "com.ekesoo.font"
    };

    private static String fontPackage = null; // 字库包名


    private String channel = null;

    private int cachedStyleId = 0;
    private int cachedFlag = 0;
    private int cachedLayoutId = 0;
    private int cachedDimen = 0;
    private int dialogThemeId = 0;


    private ThemeUtil() {
    }

    /**
     * Creates the instance on the first call, taking the class lock only while it is still null.
     */
    public static ThemeUtil getInstance() {
        if (instance == null) {
            synchronized (ThemeUtil.class) {
                if (instance == null) {
                    instance = new ThemeUtil();
                }
            }
        }
        return instance;
    }

    /** 获取字库包名。<br/>
     * 与 {@link #setFontPackage(Context, String)} 配合可以在运行时更换字库包名 */
    public static String getFontPackage(Context context) {
        // Once the name is set, it is returned without checking again that the package is still
        // installed.
        if (fontPackage == null) {
            fontPackage = findInstalledFontPackage(context);
        }
        return fontPackage;
    }

    /** 查询当前安装的字库包名。 */
    private static String findInstalledFontPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = null;
        for (int i = 0; i < FONT_PACKAGES.length; i++) {
            pkg = FONT_PACKAGES[i];
            try {
                // getApplicationInfo throws NameNotFoundException for a missing package; the
                // exception is swallowed so the loop moves on to the next candidate.
                if (pm.getApplicationInfo(pkg, 0) != null)
                    return pkg;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // 未找到时使用当前包名
        pkg = context.getPackageName();
        return pkg;
    }

    /** 设置字库包名<br/>
     * */
    public void setFontPackage(Context context, String pkg) {
        // A null argument keeps the current or lazily found package. A named package is taken only
        // if it is installed; otherwise a warning is logged and the previous value stays.
        if (pkg == null) {
            fontPackage = getFontPackage(context);
        } else {
            PackageManager pm = context.getPackageManager();
            try {
                if (pm.getApplicationInfo(pkg, 0) != null) {
                    fontPackage = pkg;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Font package not valid !");
            }
        }
        if (fontPackage == null) {
            // 找不到可用的字库包
            throw new RuntimeException("Font package should be valid!");
        }
        // Once a name is chosen, the holder and the static showMode are refreshed from the new
        // package, reading config_fonts_main_view_mode with SINGLE_VIEW as the default.
        PackageNameHolder.getInstance().setPackageName(fontPackage);
        showMode = getIntegerByName(context, "config_fonts_main_view_mode", ShowMode.SINGLE_VIEW.ordinal());

    }

    /** 是否在点击字体预览图后显示下载字体对话框 */
    public boolean isShowDownloadSampleDialog(Context context) {
        return getBooleanSetting(context, "show_downloadsample_dialog");
    }

    /** 字体应用后是否返回 */
    public boolean isFontUsedReturn(Context context) {
        return getBooleanSetting(context, "font_used_return");
    }

    /** 系统是否处于夜间模式 */
    public boolean isNightMode(Context context) {
        // Masking uiMode to its night bits keeps other UI mode bits, such as the device type, from
        // affecting the result.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** 界面是否固定为竖屏 */
    public boolean isPortraitOrientation(Context context) {
        return getBooleanSetting(context, "activity_orientation_portrait");
    }

    public WordTextView createWordTextView(Context context) {
        // 读取渠道标识，渠道为空时抛出异常
        getInstance().getUmengChannel(context).hashCode();
        return new BravetixWordTextView(context);
    }

    public int getThemeId(Context context) {
        try {
            if (TextUtils.isEmpty(fontPackage)) {
                fontPackage = getFontPackage(context);
            }
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(fontPackage);
            int themeId = res.getIdentifier(fontPackage + ":style/Theme.bravetix", null, fontPackage);// 主题:查找失败时返回0
            if (themeId != 0)
                return themeId;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getThemeId:NameNotFoundException" + e);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "getThemeId:NotFoundException" + e);
        }

        // Reached when the package cannot be loaded or the style lookup gave 0, so callers must
        // treat 0 as meaning no theme from the font package.
        return 0;
    }

    /** 获取AlertDialog主题 */
    public int getDialogThemeId(Context context) {
        // The field is set only here and only to the platform light alert theme, so every call
        // returns that theme.
        if (dialogThemeId == 0) {
            dialogThemeId = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        }
        return dialogThemeId;
    }

    public void applyChannel(final Activity activity, boolean isNewTheme) {
    }

    /** 是否列表形式主页	 */
    public boolean isMainViewModeList(Context context) {
        // A missing resource falls back to SINGLE_VIEW, so this returns true unless the package
        // sets the integer to another ordinal, such as 0 for DEFAULT.
        return getIntegerByName(context, "config_fonts_main_view_mode", ShowMode.SINGLE_VIEW.ordinal()) == ShowMode.SINGLE_VIEW
                .ordinal();
    }

    /**
     * The ordinals are the values stored in the font package's integer resource, so reordering
     * these constants changes how existing packages are read.
     */
    public static enum ShowMode {
        DEFAULT, // 默认
        SINGLE_VIEW
        // 列表
    }

    /** 主页模式 */
    private static int showMode = ShowMode.SINGLE_VIEW.ordinal();


    /** 标题栏文字是否居中	 */
    public boolean isTitleBarTextCenter(Context context) {
        return getBooleanSetting(context, "title_bar_text_center");
    }


    /**
     * Each layout getter returns the font package's layout id when that package defines one by the
     * name, and the app's own R.layout id otherwise. An id from the font package only resolves
     * against that package's Resources.
     */
    public int getActivityFontWordLayout(Context context){
    return getLayoutIdByName(context,"activity_font_word",R.layout.activity_font_word);
}
    public int getDownloadLayout(Context context){
        return getLayoutIdByName(context,"download_layout",R.layout.download_layout);
    }

    public int getActivityFontLayout(Context context){
        return getLayoutIdByName(context,"activity_font",R.layout.activity_font);
    }

    public Drawable getDrawableByName(Context context, String resName) {
        Drawable d = null;
        if (TextUtils.isEmpty(fontPackage)) {
            fontPackage = getFontPackage(context);
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(fontPackage);
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws; the
            // broad catch turns that into a logged error and a null result.
            d = res.getDrawable(res.getIdentifier(fontPackage + ":drawable/" + resName, null, fontPackage));// 查找失败时返回null
        } catch (Exception e) {
            LogUtil.reflectionError("getDrawableForChannel Exception:" + e + " id:" + resName);
        }
        return d;
    }

    public int getDimenByName(Context context, String resName) {
        if (TextUtils.isEmpty(fontPackage)) {
            fontPackage = getFontPackage(context);
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(fontPackage);
            int result = res.getIdentifier(fontPackage + ":dimen/" + resName, null, fontPackage);// 查找失败时取默认值

            // A dimension found in the font package is returned in pixels; any miss or failure
            // falls through to the local lookup by the same name.
            if (result != 0) {
                return res.getDimensionPixelSize(result);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getDimenForIdentifier NameNotFoundException:" + e);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "getDimenForIdentifier NotFoundException:" + e);
        }
        return ReflectionUtil.getDimenForIdentifier(context, resName);
    }

    private int getIntegerByName(Context context, String resName, int defValue) {
        if (TextUtils.isEmpty(fontPackage)) {
            fontPackage = getFontPackage(context);
        }

        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(fontPackage);
            int result = res.getIdentifier(fontPackage + ":integer/" + resName, null, fontPackage);// 查找失败时取默认值
            if (result != 0) {
                // Only a found resource overwrites defValue, so a failed lookup returns the
                // caller's default unchanged.
                defValue = res.getInteger(result);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getIntForIdentifier NameNotFoundException:" + e);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "getIntForIdentifier NotFoundException:" + e);
        }
        return defValue;
    }

    private int getLayoutIdByName(Context context, String id, int defLayoutId) {
        try {
            if (TextUtils.isEmpty(fontPackage)) {
                fontPackage = getFontPackage(context);
            }
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(fontPackage);
            int layoutId = res.getIdentifier(fontPackage + ":layout/" + id, null, fontPackage);// 布局:查找失败时取默认布局
            if (layoutId != 0)
                defLayoutId = layoutId;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getLayoutIdForIdentifier:NameNotFoundException" + e);
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "getLayoutIdForIdentifier:NotFoundException" + e);
        }
        return defLayoutId;
    }

    private boolean getBooleanByName(Context context, String resName, boolean defValue) {
        if (TextUtils.isEmpty(fontPackage)) {
            fontPackage = getFontPackage(context);
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(fontPackage);
            // Unlike the integer and layout lookups, the id is not checked for 0 here.
            // getBoolean(0) throws Resources.NotFoundException, which leads to defValue.
            return res.getBoolean(res.getIdentifier(fontPackage + ":bool/" + resName, null, fontPackage));
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "getBooleanForIdentifier:NameNotFoundException" + e);
            return defValue;
        } catch (Resources.NotFoundException e) {
            Log.i(TAG, "getBooleanForIdentifier:NotFoundException" + e);
            return defValue;
        }
    }

    private boolean getBooleanSetting(Context context, String resName) {
        // The local value of the same name is read first and used as the default, so the font
        // package overrides it only when it defines that bool.
        return getBooleanByName(context, resName, ReflectionUtil.getBooleanForIdentifier(context, resName));
    }

    public String getUmengChannel(Context context) {
        if (TextUtils.isEmpty(fontPackage)) {
            fontPackage = getFontPackage(context);
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(fontPackage,
                    PackageManager.GET_META_DATA);
            // The meta-data value is lower-cased using the default locale. If the package lookup
            // fails, the field keeps whatever channel an earlier call stored, which may be null.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
            channel = channel.toLowerCase(Locale.getDefault());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    // 拉丁语系语言
    private final static String[] latinLanguages = new String[] {"om", "en", "in", "ms", "cs", "de", "es", "tl", "fr",
            "it", "hu", "nl", "pt", "ro", "vi", "tr", "fil",};

    // 语言列表
    private final static String[] allLanguages = new String[] {"ru", "uk", "be", "bg", "sr", "el", "om", "en", "in",
            "ms", "cs", "de", "es", "tl", "fr", "it", "hu", "nl", "pt", "ro", "vi", "tr", "fil",};

    public static String getLanguage() {
        // Read from the default Locale on each call, so a locale change shows up without caching;
        // an English default, for example, gives "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

}
