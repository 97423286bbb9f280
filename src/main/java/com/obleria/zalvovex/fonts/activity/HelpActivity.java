/*
 * Help screen offering two entries, FAQ and feedback. onCreate applies the theme, orientation and
 * channel before inflating the layout, styles the title bar and records a screen view with the
 * analytics tracker. Taps on either entry come to the shared onClick, which chooses the screen to
 * open by view id.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;

/**
 *  本类是"help/feedback"的主界面
 *  此界面给用户2个选项：
 *      1，FAQ
 *      2，feedback
 * */
public class HelpActivity extends BaseActivity implements View.OnClickListener
{
    private View titleBar;
    private Tracker tracker;
    public ThemeUtil theme=null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        theme=ThemeUtil.getInstance();
        setTheme(theme.getThemeId(this));
        mOrientationPortrait=theme.isPortraitOrientation(this);
        theme.applyChannel(this, true);
        setContentView(R.layout.activity_help);

        //actionBar
        titleBar=findViewById(R.id.title_bar);
        // actionBar
        TitleBarHelper.styleTitleBar(titleBar, this);

        TextView faq=(TextView)findViewById(R.id.tv_faq);
        TextView feedback=(TextView)findViewById(R.id.tv_feedback);

        faq.setOnClickListener(this);
        feedback.setOnClickListener(this);

        // The same tracker is reused in onClick for the feedback event, so it has to be set before
        // any click can arrive.
        tracker=((AnalyticsApplication)this.getApplication()).getDefaultTracker();
        tracker.setScreenName("Help/Feedback Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private final static String[] recipients={
        "feedback@fonts.example"
    };
    @Override
    public void onClick(View v)
    {
        Intent intent=null;
        // Dispatch is by view id, so only the two views registered above can reach these cases.
        switch(v.getId())
        {
            case R.id.tv_faq:
                // 点击FAQ
                intent=new Intent(this,FAQActivity.class);
                startActivity(intent);
                break;
            // The feedback tap sends a "Feedback" category event before FeedBackActivity starts;
            // the FAQ tap sends no event.
            case R.id.tv_feedback:
                //点击Feedback,跳转到反馈界面
                tracker.send(new HitBuilders.EventBuilder().setCategory("Feedback")
                    .setAction(getString(R.string.click_feedback))
                    .build());
                intent=new Intent(this,FeedBackActivity.class);
                startActivity(intent);
        }
    }
}
