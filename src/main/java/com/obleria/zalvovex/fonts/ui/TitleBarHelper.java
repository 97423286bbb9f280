/*
 * Callers pass a screen's title bar view or title text together with its Activity. styleTitleBar
 * reads the bar's plain colour background and hands it to setMainColor, which paints the status
 * bar and picks dark or light status-bar icons by the colour's brightness. styleTitleText asks
 * ThemeUtil whether to centre the title. Null views are ignored.
 */
package com.obleria.zalvovex.fonts.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obleria.zalvovex.fonts.custom.ThemeUtil;

/**
 * Styles a screen's title bar and its title text: the status bar takes the title bar's colour,
 * and the title is centred or not as the theme's title_bar_text_center setting says.
 */
public class TitleBarHelper {

    public static void styleTitleBar(View titleBar, Activity activity) {
        if (titleBar == null) {
            return;
        }
        // White is used when the background is not a plain colour (a gradient or image drawable,
        // for example) or is null.
        int color = Color.WHITE;
        if (titleBar.getBackground() instanceof ColorDrawable) {
            color = ((ColorDrawable) titleBar.getBackground()).getColor();
        }
        setMainColor(color, activity);
    }

    public static void styleTitleText(TextView titleText, Activity activity) {
        if (titleText == null) {
            return;
        }
        boolean center = ThemeUtil.getInstance().isTitleBarTextCenter(activity);
        // When not centred, the text sits at the start edge (left in left-to-right layouts) but
        // stays vertically centred.
        titleText.setGravity(center ? Gravity.CENTER : (Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /** Colours the status bar, with dark icons on a light colour. */
    public static void setMainColor(int color, Activity activity) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the status bar background, and
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // The light-status-bar flag exists only from Android M (API 23); on older versions only
        // the bar colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Perceived brightness uses weights 299/587/114 per thousand. Pure white gives
            // (255*299+255*587+255*114)/1000 = 255 > 186, so the icons turn dark. Pure red gives
            // 76245/1000 = 76, so the light-status-bar flag is cleared.
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 186;
            flags = light ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decor.setSystemUiVisibility(flags);
        }
    }
}
