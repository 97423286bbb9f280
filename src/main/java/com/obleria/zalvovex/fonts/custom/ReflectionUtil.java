/*
 * Resolves layouts, ids, colors, drawables, strings and other values by name from an installed
 * font package's resources, so item views can be styled from that package. Each static lookup
 * fills PACKAGE_NAME on first use if it is still empty, builds a "package:type/name" identifier
 * and gets the value from that package's Resources, returning a default such as null, 0, false or
 * black when anything fails. An instance configures the cloud font catalog and keeps one cached
 * local view and one cached online view, which refresh reaches and destroyView drops. The static
 * mListStyle picks list or grid resources, and inflating and binding must agree on it.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreto.FontCacheManager;
import com.ekesoo.font.R;
import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.utils.BrandUtil;
import com.obleria.zalvovex.fonts.utils.LogUtil;

public class ReflectionUtil {
    /**
     * Passed to CloudFontCatalog.init in the constructor together with the context.
     */
    private static final String KEY = "g2txzujl";

    /**
     * Shared by every static lookup below; whichever sets it first, the constructor or a lazy
     * lookup, decides which package all later lookups read from.
     */
    public static String PACKAGE_NAME = null;
    public static boolean mListStyle = true;
    private static String mUmengChannel;

    public static final String ReflectionPackage = null;

    private OnlineFontView mOnlineView = null;
    private FontLocalView mLocalView = null;

    private Context mContext;
    /**
     * Order matters: the catalog is initialized before its type, package name and channel are set,
     * and the font package is set on ThemeUtil before being read back into PACKAGE_NAME.
     */
    public ReflectionUtil(Context context) {
        mContext = context;
        CloudFontCatalog.init(context, KEY);
        CloudFontCatalog.setFontsType(4);

        ThemeUtil.getInstance().setFontPackage(context, "com.ekesoo.font");
        PACKAGE_NAME = ThemeUtil.getInstance().getFontPackage(context);
        CloudFontCatalog.setPackageName(PACKAGE_NAME);

        // Stored in a static field, so getChannel on any instance returns the channel read by the
        // most recently constructed one.
        mUmengChannel = ThemeUtil.getInstance().getUmengChannel(context);
        CloudFontCatalog.setChannel(mUmengChannel);

        // mListStyle is static, so the last constructed instance decides list or grid for every
        // static helper, including getListItemLayout and setItemViewResources.
        mListStyle = ThemeUtil.getInstance().isMainViewModeList(context);

        LogUtil.reflectionInfo("new ReflectionUtil");
        // FontCacheManager is only initialized when BrandUtil reports a matching device brand;
        // other devices skip it.
        if (BrandUtil.isTranssionDevice(context)) {
            FontCacheManager.init(context);
        }
    }

    public String getChannel() {
        return mUmengChannel;
    }

    /**
     * Built lazily and cached, so repeated calls return the same FontLocalView until destroyView
     * clears it.
     */
    public View getLocalView() {
        LogUtil.reflectionInfo("getLocalView start mLocalView:" + mLocalView);
        if (mLocalView == null) {
            mLocalView = new FontLocalView(mContext);
        }
        LogUtil.reflectionInfo("getLocalView end");
        return mLocalView;
    }

    /**
     * Only drops the references; the next getLocalView or getOnLineView call builds a fresh view.
     */
    public void destroyView() {
        LogUtil.reflectionInfo("destroyView");
        mOnlineView = null;
        mLocalView = null;
    }

    /**
     * Same lazy caching as getLocalView, for the online view.
     */
    public View getOnLineView() {
        LogUtil.reflectionInfo("getOnlineView start mOnlineView:" + mOnlineView);
        if (mOnlineView == null) {
           mOnlineView = new OnlineFontView(mContext);
        }
        LogUtil.reflectionInfo("getOnlineView end");
        return mOnlineView;
    }

    /**
     * Views that were never requested, or were dropped by destroyView, are skipped, so refresh
     * never creates a view.
     */
    public void refresh() {
        LogUtil.reflectionInfo("refresh");
        if (mOnlineView != null) {
            mOnlineView.refresh();
        }
        if (mLocalView != null) {
            mLocalView.refresh();
        }
    }

    /**
     * Inflation here and binding in setItemViewResources both read mListStyle; if it changes
     * between them, the binder looks up ids the inflated layout does not contain.
     */
    public static XmlResourceParser getListItemLayout(Context context) {
        if (mListStyle) {
            return getLayoutForChannel(context, "reflection_list_item");
        } else {
            return getLayoutForChannel(context, "reflection_grid_item");
        }
    }

    public static XmlResourceParser getWordTextViewLayout(Context context) {
        if (mListStyle) {
            return getLayoutForChannel(context, "reflection_list_item_word");
        } else {
            return getLayoutForChannel(context, "reflection_grid_item_word");
        }
    }

    public static XmlResourceParser getLayoutForChannel(Context context, String id) {
        // Every static lookup repeats this guard, so a lookup made before any instance exists
        // still resolves the package through ThemeUtil.
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        XmlResourceParser layout;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            // getIdentifier takes the fully qualified name, so defType may be null; for id
            // "reflection_list_item" and package "p" it looks up "p:layout/reflection_list_item"
            // and returns 0 when no such layout exists.
            int layoutId = resources.getIdentifier(PACKAGE_NAME + ":layout/" + id, null, PACKAGE_NAME);
            // A missing layout or a failed package lookup both fall through to
            // getLayoutForIdentifier, which returns null rather than throwing, so callers must
            // handle a null parser.
            if (layoutId == 0) {
                layout = getLayoutForIdentifier(context, id);
            } else {
                layout = resources.getLayout(layoutId);
            }
        } catch (Exception e) {
            LogUtil.reflectionError("getLayoutForChannel Exception:" + e + " id:" + id);
            layout = getLayoutForIdentifier(context, id);
        }
        return layout;
    }

    /**
     * Runs the same lookup as getLayoutForChannel without a further fallback, and returns null if
     * the package cannot be loaded or the layout is missing.
     */
    public static XmlResourceParser getLayoutForIdentifier(Context context, String id) {
        XmlResourceParser layout = null;
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            // A missing layout gives id 0, so getLayout throws and the catch below leaves layout
            // null.
            layout = resources.getLayout(resources.getIdentifier(PACKAGE_NAME + ":layout/" + id, null, PACKAGE_NAME));
        } catch (Exception e) {
            LogUtil.reflectionError("getLayoutForIdentifier Exception:" + e + " id:" + id);
        }
        return layout;
    }

    /**
     * Returns 0 both when the integer is missing and when it is really 0; for example
     * "p:integer/x" unresolved gives id 0, getInteger throws, and 0 comes back.
     */
    public static int getIntForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        int result = 0;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            result = resources.getInteger(resources.getIdentifier(PACKAGE_NAME + ":integer/" + id, null,
                    PACKAGE_NAME));
        } catch (Exception e) {
            LogUtil.reflectionError("getIntForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * Returns the dimension rounded to whole pixels, or 0 when the package or the dimen cannot be
     * found.
     */
    public static int getDimenForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        int result = 0;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            result = resources.getDimensionPixelSize(resources.getIdentifier(PACKAGE_NAME + ":dimen/" +
                    id, null, PACKAGE_NAME));
        } catch (Exception e) {
            LogUtil.reflectionError("getDimenForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * Returns the resource id itself, not a value; 0 means the id is absent, and findViewById with
     * it finds no view.
     */
    public static int getIdForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        int result = 0;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            result = resources.getIdentifier(PACKAGE_NAME + ":id/" +
                    id, null, PACKAGE_NAME);
        } catch (Exception e) {
            LogUtil.reflectionError("getIdForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * Returns null when the package cannot be loaded or the string does not exist.
     */
    public static String getStringForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        String result = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            result = resources.getString(resources.getIdentifier(PACKAGE_NAME + ":string/" + id,
                    null, PACKAGE_NAME));
        } catch (Exception e) {
            LogUtil.reflectionError("getStringForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * A missing bool reads as false, so callers cannot tell it apart from a defined false.
     */
    public static boolean getBooleanForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        boolean result = false;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            result = resources.getBoolean(resources.getIdentifier(PACKAGE_NAME + ":bool/" + id,
                    null, PACKAGE_NAME));
        } catch (Exception e) {
            LogUtil.reflectionError("getBooleanForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * The identifier is checked before loading, so a missing color returns null without going
     * through the catch.
     */
    public static ColorStateList getColorStateListForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        ColorStateList result = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            int identifier = resources.getIdentifier(PACKAGE_NAME + ":color/" +
                    id, null, PACKAGE_NAME);
            if (identifier != 0) {
                result = resources.getColorStateList(identifier);
            }
        } catch (Exception e) {
            LogUtil.reflectionError("getColorStateListForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    public static int getColorForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        // Unlike getColorForChannel, which defaults to 0 (fully transparent), this returns opaque
        // black when the color is missing or the package fails.
        int result = Color.BLACK;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            int identifier = resources.getIdentifier(PACKAGE_NAME + ":color/" +
                    id, null, PACKAGE_NAME);
            if (identifier != 0) {
                result = resources.getColor(identifier);
            }
        } catch (Exception e) {
            LogUtil.reflectionError("getColorForIdentifier Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * No identifier check: a missing color makes getColor throw, and the catch returns the initial
     * 0.
     */
    public static int getColorForChannel(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        int result = 0;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            result = resources.getColor(resources.getIdentifier(PACKAGE_NAME + ":color/" +
                    id, null, PACKAGE_NAME));
        } catch (Exception e) {
            LogUtil.reflectionError("getColorForChannel Exception:" + e + " id:" + id);
        }
        return result;
    }

    /**
     * Both fallbacks go to getColorStateListForIdentifier, which repeats the same lookup and
     * returns null when it fails again.
     */
    public static ColorStateList getColorStateListForChannel(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        ColorStateList result;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            int identifier = resources.getIdentifier(PACKAGE_NAME + ":color/" +
                    id, null, PACKAGE_NAME);
            if (identifier == 0) {
                result = getColorStateListForIdentifier(context, id);
            } else {
                result = resources.getColorStateList(identifier);
            }
        } catch (Exception e) {
            LogUtil.reflectionError("getColorStateListForChannel Exception:" + e + " id:" + id);
            result = getColorStateListForIdentifier(context, id);
        }
        return result;
    }

    /**
     * Returns null for a missing drawable or a package that cannot be loaded.
     */
    public static Drawable getDrawableForIdentifier(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        Drawable result = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            int identifier = resources.getIdentifier(PACKAGE_NAME + ":drawable/" +
                    id, null, PACKAGE_NAME);
            if (identifier != 0) {
                result = resources.getDrawable(identifier);
            }
        } catch (Exception e) {
            LogUtil.reflectionError("getDrawableForIdentifier Exception:" + e + " id:" + id);
        }

        return result;
    }

    public static int getThemeId(Context context, String id) {
        int identifier = 0;
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }

        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            // The id gets a "Theme." prefix; for id "Dark" and package "p" the name is
            // "p:style/Theme.Dark", and the result is 0 if it is absent.
            identifier = resources.getIdentifier(PACKAGE_NAME + ":style/Theme." +
                    id, null, PACKAGE_NAME);
        } catch (Exception e) {
            LogUtil.reflectionError("getThemeId Exception:" + e + " id:" + id);
        }
        return identifier;
    }

    /**
     * Uses the font package's Resources to resolve a color from the framework "android" package;
     * only a failure to find the font package is caught, and that returns null.
     */
    public static ColorStateList getAndroidColor(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        ColorStateList color = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            // Here the name is not qualified, so the type and package are passed separately; 0
            // means the framework has no such color.
            int resId = resources.getIdentifier(id, "color", "android");
            if (resId > 0) {
                color = resources.getColorStateList(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.reflectionError("getAndroidColor Exception:" + e + " id:" + id);
        }
        return color;
    }

    /**
     * Framework drawable by name, resolved the same way as getAndroidColor; returns null when not
     * found.
     */
    public static Drawable getAndroidDrawable(Context context, String id) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        Drawable drawable = null;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            int resId = resources.getIdentifier(id, "drawable", "android");
            if (resId > 0) {
                //noinspection deprecation
                drawable = resources.getDrawable(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.reflectionError("getAndroidDrawable Exception:" + e + " id:" + id);
        }
        return drawable;
    }

    /**
     * Returns defaultValue when the framework has no string of that name or the font package
     * cannot be loaded.
     */
    public static String getAndroidString(Context context, String id, String defaultValue) {
        if (TextUtils.isEmpty(PACKAGE_NAME)) {
            PACKAGE_NAME = ThemeUtil.getFontPackage(context);
        }
        String result = defaultValue;
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(PACKAGE_NAME);
            int resId = resources.getIdentifier(id, "string", "android");
            if (resId > 0) {
                result = resources.getString(resId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.reflectionError("getAndroidString Exception:" + e + " id:" + id);
        }
        return result;
    }


    /**
     * Binds a view inflated from getListItemLayout; a grid layout bound with the list binder, or
     * the reverse, would look up ids that layout lacks.
     */
    public static void setItemViewResources(Context context, ViewHolder holder, View view) {
        if (mListStyle) {
            setListItemViewResoures(context, holder, view);
        } else {
            setGridItemViewResoures(context, holder,view);
        }
    }

    /**
     * Ids "top", "top_select", "local" and "word_text_layout" come from the font package, while
     * item_root and downloaded come from this app's own R class, so the inflated layout must carry
     * both sets of ids.
     */
    public static void setGridItemViewResoures(Context context, ViewHolder holder, View view) {
        holder.iconView = view.findViewById(ReflectionUtil.getIdForIdentifier(context, "top"));
        holder.badge = view.findViewById(ReflectionUtil.getIdForIdentifier(context, "top_select"));
        Drawable draw = ReflectionUtil.getDrawableForIdentifier(context, "reflection_grid_item_top");
        // The drawable is only applied when the icon is an ImageView; a missing icon view fails
        // instanceof and is skipped.
        if (holder.iconView instanceof ImageView) {
            ((ImageView)holder.iconView).setImageDrawable(draw);
        }

        // The cast requires item_root to be a RelativeLayout and downloaded to be a TextView when
        // present; any other view type throws ClassCastException.
        holder.container= (RelativeLayout) view.findViewById(R.id.item_root);
        holder.label = (TextView) view.findViewById(R.id.downloaded);
        int padding = ThemeUtil.getInstance().getDimenByName(context, "grid_view_top_bottom_padding");
        int rightPadding = ThemeUtil.getInstance().getDimenByName(context, "grid_view_left_right_padding");
        // Only top and right padding are set; left and bottom are forced to 0, replacing any
        // padding the layout declared.
        view.setPadding(0, padding, rightPadding, 0);
        holder.indicator = view.findViewById(ReflectionUtil.getIdForIdentifier(context, "local"));

        // The layout must contain a FrameLayout named word_text_layout; otherwise findViewById
        // returns null and addView throws.
        FrameLayout layout = (FrameLayout) view.findViewById(ReflectionUtil.getIdForIdentifier(context, "word_text_layout"));
        // A new word view is created for every bind and added to the frame, so each inflated view
        // should be bound only once.
        holder.wordView = ThemeUtil.getInstance().createWordTextView(context);
        layout.addView(holder.wordView);
    }

    /**
     * List binding sets no icon, badge, container or label; only the background, indicator and
     * word view are bound.
     */
    public static void setListItemViewResoures(Context context, ViewHolder holder,
                                               View view) {
        Drawable draw = ReflectionUtil.getDrawableForIdentifier(context, "reflection_list_item_card_bg");
        // Falls back to the framework's holo light item background when the font package has no
        // card background.
        if (draw == null) {
            draw = ReflectionUtil.getAndroidDrawable(context, "item_background_holo_light");
        }
        // If both lookups return null, setBackground(null) removes the view's background.
        view.setBackground(draw);
        holder.indicator = view.findViewById(ReflectionUtil.getIdForIdentifier(context, "local"));

        FrameLayout layout = (FrameLayout) view.findViewById(ReflectionUtil.getIdForIdentifier(context, "word_text_layout"));
        holder.wordView = ThemeUtil.getInstance().createWordTextView(context);
        layout.addView(holder.wordView);
    }

}
