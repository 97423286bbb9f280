/*
 * Shows the user agreement in the device's language. After theming and inflating the layout, it
 * paints the status bar area white through addStatusBarView, then picks a bundled HTML asset by
 * the default locale's language code and loads it into a WebView. For Russian it hides the WebView
 * and shows a scroll view holding text from the layout instead. getStatusBarHeight supplies the
 * pixel height of the added status bar strip.
 */
package com.obleria.zalvovex.fonts.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * FileName : AgreementActivity.java
 * Description : AgreementActivity Class
 */
public class AgreementActivity extends BaseActivity {
	public ThemeUtil themeUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeUtil = ThemeUtil.getInstance();
		setTheme(themeUtil.getThemeId(this));
		mOrientationPortrait = themeUtil.isPortraitOrientation(this);
		themeUtil.applyChannel(this,true);
		setContentView(R.layout.activity_agreement);
        // Must follow setContentView, since addStatusBarView looks up the first child of the
        // content view to make it fit system windows.
        addStatusBarView();
		WebView webview = (WebView) this.findViewById(R.id.webView);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setWebViewClient(new WebViewClient());
		webview.setVisibility(View.VISIBLE);
		webview.setFocusable(false);
		webview.setFocusableInTouchMode(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		String webFile;
		// getLanguage returns a lowercase code such as "en" or an empty string, never null, so the
		// equals check below cannot throw.
		String language = Locale.getDefault().getLanguage();
		if (TextUtils.isEmpty(language)) {
			webFile = "file:///android_asset/html/agreement_en.html";
		} else {
			switch (language) {
				case "zh":
					webFile = "file:///android_asset/html/agreement_zh.html";
					break;
				case "th":
					webFile = "file:///android_asset/html/agreement_th.html";
					break;
				case "ar":
					webFile = "file:///android_asset/html/agreement_ar.html";
					break;
				case "ru":
					webFile = "file:///android_asset/html/agreement_ru.html";
					break;
				// Java's Locale reports Indonesian with the old code "in", so this case matches
				// Indonesian locales.
				case "in":
					webFile = "file:///android_asset/html/agreement_in.html";
					break;
				case "en":
				// Any language without its own asset, English included, falls through to the
				// English file.
				default:
					webFile = "file:///android_asset/html/agreement_en.html";
					break;
			}
		}
		// For "ru" the webFile chosen above is never loaded; the text comes from the layout's
		// scroll view.
		if(language.equals("ru")){
			webview.setVisibility(View.GONE);
			findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
			TextView titleView = (TextView)findViewById(R.id.p1title);
			// When the title text equals "123", the title is collapsed to zero height and the
			// content text takes the agreement title color.
			if(titleView.getText().equals("123"))
			{
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0);
				titleView.setLayoutParams(layoutParams);
				TextView contentView = (TextView) findViewById(R.id.p1content);
				contentView.setTextColor(getResources().getColor(R.color.agreement_title_color));
			}

		}else{
			// INVISIBLE hides the scroll view but, unlike GONE, keeps its layout space.
			findViewById(R.id.scrollView).setVisibility(View.INVISIBLE);
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl(webFile);
		}


	}

    public boolean addStatusBarView() {
        boolean bAddedStatusBarView = false;
        Window win = getWindow();
        // Only from KitKat on: the status bar is made translucent, the first content child is set
        // to fit system windows so it is padded below the bar, and a white view the height of the
        // bar is added at the top of the decor view. Below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View view = new View(this);
            // 让 View 侵入到 StatusBar
            ViewGroup contentView = (ViewGroup)win.findViewById(Window.ID_ANDROID_CONTENT);
            View mChildOfContent = contentView.getChildAt(0);
            if (mChildOfContent != null) {
                mChildOfContent.setFitsSystemWindows(true);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            lp.gravity = Gravity.TOP;
            view.setLayoutParams(lp);
            view.setBackgroundColor(Color.WHITE);
            ViewGroup decorView = (ViewGroup)win.getDecorView();
            decorView.addView(view);
        }
        return bAddedStatusBarView;
    }

    public int getStatusBarHeight() {
        try {
            // Reads the status_bar_height resource id by reflection from the internal dimen class,
            // then converts it to pixels with the app's resources. Any of the four caught
            // exceptions gives 0, which makes the added strip zero height.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(resId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
