/*
 * A ViewPager that passes mostly vertical drags to its children and can be switched off entirely.
 * With setIntercept(true) it neither intercepts nor handles touches, so paging stops. Otherwise it
 * claims a gesture only after a move past the touch slop that is at least as wide as it is tall.
 */
package com.obleria.zalvovex.fonts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ParentViewPager extends ViewPager
{
    private float     lastX, lastY;

    private float     deltaX, deltaY;

    private int       touchSlop;

    private boolean   intercept = false;

    /**
     * This constructor leaves touchSlop at 0, so any movement counts as past the slop.
     */
    public ParentViewPager(Context context) {
        super(context);
    }

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setIntercept(boolean intercept)
    {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!intercept) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                deltaX = deltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                // Deltas are measured from the last move that passed the slop, not from the down
                // point, because lastX and lastY are updated only on those moves. With a slop of
                // 8, a move of 15 px across and 4 px down reaches super, while 3 across and 12
                // down returns false.
                deltaX = Math.abs(x - lastX);
                deltaY = Math.abs(y - lastY);
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    if (deltaY > deltaX) {
                        lastX = x;
                        lastY = y;
                        return false;
                    } else {
                        lastX = x;
                        lastY = y;
                    }
                } else {
                    return false;
                }
            }

            default:
                break;
            }
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!intercept) {
            try {
                // Any exception from the pager's own handling is printed, and the event is
                // reported as not handled.
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

}
