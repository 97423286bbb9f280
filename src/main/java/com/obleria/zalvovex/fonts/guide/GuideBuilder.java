/*
 * Builds a dimmed overlay with highlighted holes on top of an activity's window. The constructor
 * creates a GuideView and an empty highlight list; addHighlight and addImage add to them; show
 * passes the highlights to the view, adds it to the decor view and tells the listener; dismiss
 * frees and removes it. Calls must come in that order: add items, then show, then dismiss.
 */
package com.obleria.zalvovex.fonts.guide;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 高亮的Builder模式
 */
public class GuideBuilder {

    private Activity activity;

    private FrameLayout decorView;

    private GuideView guideView;

    private List<Highlight> highlights;

    /**
     * No method in this class changes it, so show always installs the tap-to-dismiss listener.
     */
    private boolean cancelable = true;

    private Listener listener;

    public GuideBuilder(Activity activity) {
        attachActivity(activity);

    }


    private GuideBuilder attachActivity(Activity activity) {
        this.activity = activity;
        // The overlay becomes a child of the decor view, so it covers the whole window, toolbar
        // included.
        decorView = (FrameLayout) this.activity.getWindow().getDecorView();
        guideView = new GuideView(this.activity);
        highlights = new ArrayList<>();
        return this;
    }

    /**
     * The RectF is kept as given, in the coordinates the overlay draws in; GuideView copies it
     * before shifting it.
     */
    public GuideBuilder addHighlight(RectF rect, int type) {
        Highlight item = new Highlight(rect, type);
        highlights.add(item);
        return this;
    }

    public GuideBuilder addImage(int imgId, RelativeLayout.LayoutParams params) {
        ImageView imgv = new ImageView(activity);
        imgv.setImageResource(imgId);

        // Images become children of the overlay and stay until dismiss removes it.
        guideView.addView(imgv, params);

        return this;
    }

    public void show() {
        int height = DensityUtil.getStatusBarHeight(activity);
        // The padding moves the added images below the status bar; the highlight drawing in onDraw
        // uses absolute coordinates and is not shifted.
        guideView.setPadding(0, height, 0, 0);
        // Throws UnsupportedOperationException when the highlights cover no area, and since that
        // happens before addView, nothing is shown.
        guideView.setHighlights(highlights);
        decorView.addView(guideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShow();
        }
        if (cancelable) {
            guideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch dismisses; the view is clickable, so touches stop here and do not
                    // reach the screen underneath.
                    dismiss();
                    return false;
                }
            });
        }
    }

    public void dismiss() {
        // The parent check makes repeat calls, or a call before show, do nothing, so onDismiss
        // fires at most once per show.
        if (guideView != null && guideView.getParent() != null) {
            // The mask bitmap is freed here; a later show rebuilds it because show calls
            // setHighlights again.
            guideView.recycle();
            ((ViewGroup) guideView.getParent()).removeView(guideView);
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onShow();

        void onDismiss();
    }
}
