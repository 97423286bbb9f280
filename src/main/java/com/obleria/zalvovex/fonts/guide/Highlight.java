/*
 * Holds one region to highlight: a rectangle and a shape code. getBounds uses a target view's
 * on-screen box when target is set, and no code in this class sets it, so it returns the stored
 * rectangle, or an empty one when that is null.
 */
package com.obleria.zalvovex.fonts.guide;

import android.graphics.RectF;
import android.view.View;

/**
 * 需要高亮的区域
 */
public class Highlight {

    /**
     * getBounds returns this same object, so changes a caller makes to it change the highlight.
     */
    private RectF bounds;

    // 0 圆形, 1 矩形, 2 椭圆
    private int type;

    private View target;


    public Highlight(RectF bounds, int type) {
        this.bounds = bounds;
        this.type = type;
    }

    //根据bound计算圆的半径
    public int getRadius() {
        if (bounds!=null){
            float h = bounds.bottom - bounds.top;
            float w = bounds.right - bounds.left;
            // Half the shorter side, truncated: a 200x120 rectangle gives 60.
            return (int) (Math.min(w,h)/2);
        }

        return 0;
    }

    //获得view的bounds
    public RectF getBounds() {
        RectF rect = new RectF();
        if (target != null) {
            int[] p = new int[2];
            // getLocationOnScreen gives the view's top-left corner; width and height give the
            // other corner.
            target.getLocationOnScreen(p);
            rect.left = p[0];
            rect.top = p[1];
            rect.right = p[0] + target.getWidth();
            rect.bottom = p[1] + target.getHeight();
        } else {
            if (bounds != null) {
                return bounds;
            }
        }
        // An empty rectangle at (0,0) comes back when neither a target nor bounds exist.
        return rect;
    }

    public int getType() {
        return type;
    }
}
