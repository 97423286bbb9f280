/*
 * Shows a one-time agreement screen and then hands off to MainActivity. onCreate reads a stored
 * flag: if it is set, MainActivity opens at once; otherwise the agree button gets this activity as
 * its click listener, the header and title are styled, and an app-open event is logged. onClick
 * saves the flag on a background thread, logs a click event and opens MainActivity. clickFlag
 * makes that hand-off happen at most once per instance.
 */
package com.obleria.zalvovex.fonts.guide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.activity.MainActivity;

import java.util.Locale;

/**
 * 本地引导页
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener{
    private ThemeUtil themeUtil = null;
    /**
     * 引导页是否显示过，避免重复显示
     */
    private String guideShownKey = "hasShowGuideActivity0";

    Toolbar toolbar;
    TextView title;
    TextView content;
    ScrollView scrollView;
    /**
     * 0 until the first handled click, then 1, so a double tap cannot start MainActivity twice or
     * log the click event twice.
     */
    private int clickFlag;

    /**
     * Assigned only in onCreate's first-run branch, after the agree button has its listener;
     * onClick relies on it being set by then.
     */
    private FcmAnalytics analytics;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the guide covers the status bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setTheme(R.style.guideTheme);

        ActionBar actionBar = getSupportActionBar();
        // The support action bar is hidden because the layout brings its own Toolbar.
        actionBar.hide();
        setContentView(R.layout.activity_guide2);
        // True once onClick has stored it, which makes every later launch skip the guide.
        boolean guideShown = PrefsUtil.getBoolean(this, guideShownKey);
        
        Log.i("lt","hashow = "+guideShown);
        
        this.clickFlag = 0;

        // finish() removes the guide from the back stack, so Back from MainActivity does not
        // return here.
        if (guideShown) {
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // All setup below runs only when the inflated layout contains the agree button.
            if (this.findViewById(R.id.btn_agree) != null) {
                // Any exception from the lookups, casts or analytics call is printed and
                // swallowed, so the screen stays up with whatever setup finished before it.
                try{
                    findViewById(R.id.btn_agree).setOnClickListener(this);

                    toolbar = (Toolbar) findViewById(R.id.toolbar);
                    // Compares the full locale string, so only "zh_CN" gets the alternate header;
                    // "zh_TW" or a bare "zh" keep the layout's default.
                    if(Locale.getDefault().toString().equals("zh_CN")){
                        toolbar.setBackgroundResource(R.drawable.guide_header_zh);
                    }

                    scrollView = (ScrollView) findViewById(R.id.scrollView);

                    this.analytics = FcmAnalytics.getInstance(this);
                    // Logged only for users who have not yet accepted, since returning users leave
                    // through the branch above.
                    this.analytics.logContentSelect(getResources().getString(R.string.fb_app_open),
                            null);

                    title = (TextView) findViewById(R.id.p1title);
                    if(title != null){
                        String str = (String)title.getText();

                        content = (TextView)findViewById(R.id.p1content);
                        
                        // When the title text is exactly "123", the title collapses to zero height
                        // and the content takes the title colour, so the content reads as the
                        // heading.
                        if(str.equals("123")){
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
                            title.setLayoutParams(layoutParams);
                            content.setTextColor(getResources().getColor(R.color.agreement_title_color));
                        }
                    }
                    
                }catch(Exception e){
                    e.getMessage();
                    e.printStackTrace();
                }
                

            }
        }


    }

    @Override
    public void onClick(View v) {
        if(this.clickFlag!=1){
            this.clickFlag = 1;
            // The preference write runs off the main thread, and MainActivity starts without
            // waiting, so the write may finish after this activity is gone.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Once this is stored, onCreate takes the early branch on every later launch.
                    PrefsUtil.putBoolean(GuideActivity.this, guideShownKey, true);
                    return null;
                }
            }.execute();
            this.analytics.logContentSelect(getResources().getString(R.string.fb_guidepage_click),
                    null);
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
