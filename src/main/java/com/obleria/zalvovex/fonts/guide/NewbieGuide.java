/*
 * Shows one numbered step of a guide, with an image chosen by step, and keeps a per-step flag in
 * the "newbie_guide" preferences. showDelayed stores false for the step, then posts a task that
 * adds that step's image and shows the GuideBuilder after the delay. isGuideShown reads the same
 * key and returns true when nothing is stored, so it returns false for a step only after
 * showDelayed has run for it. Only steps 2 to 5 display anything.
 */
package com.obleria.zalvovex.fonts.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.ekesoo.font.R;

/**
 * 新手引导，集合多个功能
 */
public class NewbieGuide {

    private GuideBuilder guide;

    private SharedPreferences prefs;

    private Activity activity;

    private int step;

    public NewbieGuide(Activity activity, int step) {
        guide = new GuideBuilder(activity);
        // isGuideShown opens the same file, and keys are "newbie_guide" plus the step, such as
        // "newbie_guide3".
        prefs = activity.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);

        this.activity = activity;
        this.step = step;
    }

    public NewbieGuide addHighlight(RectF rect, int type) {
        guide.addHighlight(rect,type);
        return this;
    }

    public void show() {
        showDelayed(0);
    }

    public void showDelayed(int delay) {
        SharedPreferences.Editor editor = prefs.edit();

        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // isGuideShown call straight after already sees false.
        editor.putBoolean("newbie_guide" + step, false);
        editor.apply();



        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread; the delay gives the screen time to lay out
        // before show.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For step 1, or any value outside 2 to 5, nothing is added or shown.
                switch(step){
                    case 1:
                        break;
                    case 2:{
                        // Full-width image 100dp tall with its top at a quarter of the screen
                        // height, for example 480 px on a 1920 px screen.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(activity),DensityUtil.dpToPx(activity,100));
                        params.topMargin = (int)(DensityUtil.getScreenHeight(activity)*0.25);
                        guide.addImage(R.drawable.step1,params);

                        params = new RelativeLayout.LayoutParams( (int)(DensityUtil.getScreenWidth(activity)*0.5), DensityUtil.dpToPx(activity,100));
                        params.topMargin = (int)(DensityUtil.getScreenHeight(activity)*0.6);
                        params.leftMargin = DensityUtil.dpToPx(activity,10);
                        guide.show();

                        break;
                    }
                    case 3:{
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(activity),DensityUtil.dpToPx(activity,100));
                        // The top sits a fixed 600 px above the screen bottom, for example 1320 on
                        // a 1920 px screen.
                        params.topMargin = DensityUtil.getScreenHeight(activity)-600;
                        guide.addImage(R.drawable.step2,params);
                        guide.show();

                        break;
                    }
                    case 4:{
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(activity),DensityUtil.dpToPx(activity,100));
                        params.topMargin = DensityUtil.getScreenHeight(activity)-600;
                        guide.addImage(R.drawable.step3,params);
                        guide.show();
                        break;
                    }
                    case 5:{
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(activity),DensityUtil.dpToPx(activity,120));
                        // The top is at 15% of the screen height, for example 288 on a 1920 px
                        // screen, and the image is 120dp tall.
                        params.topMargin = (int)(DensityUtil.getScreenHeight(activity)*0.15);
                        guide.addImage(R.drawable.step4,params);
                        guide.show();
                        break;
                    }
                }
            }
        },delay);
    }

    public void showWithListener(int delay, GuideBuilder.Listener listener) {
        // The listener is set before the post, so it is in place when show and dismiss call it.
        guide.setListener(listener);
        showDelayed(delay);
    }

    public static boolean isGuideShown(Activity activity,int step) {
        SharedPreferences prefs = activity.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
        // String.valueOf gives the same key that showDelayed writes; the default of true means a
        // step never passed to showDelayed counts as shown.
        return prefs.getBoolean("newbie_guide" + String.valueOf(step), true);
    }
}
