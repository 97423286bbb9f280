/*
 * Abstract FrameLayout base for views that show a font name and sample words. Each constructor
 * stores the context and a mode, then calls the subclass's initialize(). The getters hand out
 * fontNameView and the wordTextViews list as subclasses leave them, and setTypeface is left to
 * subclasses.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class WordTextView extends FrameLayout {
	protected TextView fontNameView = null;
	/**
	 * Public and mutable; getWordTextView returns this same list, not a copy.
	 */
	public List<TextView> wordTextViews = new ArrayList<TextView>();
	protected boolean enabled = true;
	/**
	 * 0 for views made in code, 1 for the two- and three-argument XML constructors; the
	 * four-argument constructor keeps the default 0.
	 */
	protected int mode = 0;
	protected Context context;
	public WordTextView(Context context) {
		super(context);
		this.context = context;
		// mode is set before initialize() so subclasses can read it there.
		mode = 0;
		initialize();
	}

	public WordTextView(Context context, int mode){
		super(context);
		this.context = context;
		this.mode = mode;
		initialize();
	}

	public WordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mode = 1;
		initialize();
	}

	public WordTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mode = 1;
		initialize();
	}

	public WordTextView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		initialize();
	}

	/**
	 * Runs at the end of every constructor, after context and mode are set. Field initializers
	 * declared in a subclass have not run yet at that point.
	 */
	protected abstract void initialize();

	public TextView getFontNameView() {
		return fontNameView;
	}

	public List<TextView> getWordTextView() {
		return wordTextViews;
	}

	public abstract void setTypeface(Typeface tf);

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
