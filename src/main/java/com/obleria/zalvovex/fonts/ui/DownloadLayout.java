/*
 * Abstract FrameLayout for a font's download control. Subclasses build their views in initView and
 * receive a listener and a progress value through the abstract setters. Whichever constructor
 * inflation or code uses, context is set before initView runs, so initView may use it.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a font's download control. Every constructor stores the context and then calls
 * initView, so subclass field initializers have not run yet when initView builds the views.
 */
public abstract class DownloadLayout extends FrameLayout {
    protected Context context;
    protected OnDownloadListener downloadListener;
    /**
     * Kept for subclasses; the base class never reads or writes it.
     */
    protected int progress;

    public DownloadLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public DownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public DownloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public DownloadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    protected abstract void initView();

    /**
     * Subclasses decide whether to keep the listener in downloadListener.
     */
    public abstract void setDownloadListener(OnDownloadListener downloadListener);

    public abstract void setProgress(int progress);

    /** Listener a screen hands to the control. */
    public interface OnDownloadListener {
    }
}
