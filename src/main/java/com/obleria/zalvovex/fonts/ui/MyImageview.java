/*
 * A plain ImageView subclass that adds no behaviour of its own: each of its three constructors
 * passes its arguments straight to the matching ImageView constructor, so it can be built from
 * code or inflated from layout XML, with or without a default style attribute.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the user's avatar in the settings menu (iv_user_icon).
 */
public class MyImageview extends ImageView {
    public MyImageview(Context context) {
        super(context);
    }

    public MyImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
