/*
 * A font preview view that inflates one of two layouts depending on mode and keeps its sample text
 * views in wordTextViews. Mode 0 takes its layout and its list or grid setup from ReflectionUtil,
 * with strings and colors looked up by name. Mode 1 uses the theme's layout, with a title and one
 * content view. Any other mode inflates nothing. setTypeface then styles either only the font name
 * (when enabled) or every sample view.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obleria.zalvovex.R;
import com.obleria.zalvovex.fonts.custom.ReflectionUtil;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;

public class BravetixWordTextView extends WordTextView {
	
	private TextView secondaryText;
	
	public BravetixWordTextView(Context context, AttributeSet attrs, int defStyle,
			int defStyleAttr) {
		super(context, attrs, defStyle, defStyleAttr);
	}

	public BravetixWordTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BravetixWordTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BravetixWordTextView(Context context) {
		super(context);
	}
	
	public BravetixWordTextView(Context context, int mode) {
		super(context, mode);
	}
	
	@Override
	protected void initialize() {

		// Starts disabled, so setTypeface styles the sample texts rather than the font name until
		// enabled is changed.
		enabled = false;
	
		if (mode == 0) {
			LayoutInflater.from(context).inflate(
					ReflectionUtil.getWordTextViewLayout(context), this, true);
			
			// The shared flag chooses between list and grid; both bind text1 as the font name and
			// text2 as the sample.
			if (ReflectionUtil.mListStyle) {
				setupListLayout();
			} else {
				setupGridLayout();
			}
		} else if (mode == 1) {
			LayoutInflater.from(context).inflate(
					ThemeUtil.getInstance().getActivityFontWordLayout(context), this, true);
			wordTextViews.clear();
			fontNameView = (TextView) findViewById(R.id.title);
			TextView contentView = (TextView) findViewById(com.ekesoo.font.R.id.content);
			wordTextViews.add(contentView);
		}
	}
	
	private void setupListLayout(){
		wordTextViews.clear();
		fontNameView = (TextView) findViewById(android.R.id.text1);
		secondaryText = (TextView) findViewById(android.R.id.text2);
		fontNameView
				.setText(ReflectionUtil.getStringForIdentifier(context, "default_font"));
		secondaryText.setText(ReflectionUtil.getStringForIdentifier(context, "font_text"));

		ColorStateList nameColor = ReflectionUtil.getColorStateListForChannel(
				context, "reflection_list_item_text1_color");
		ColorStateList contentColor = ReflectionUtil.getColorStateListForChannel(
				context, "reflection_list_item_text2_color");

		// A null result means the named color was not found, so the platform's own list-item
		// colors are used instead.
		if (nameColor == null)
			nameColor = ReflectionUtil.getAndroidColor(context,
					"primary_text_holo_light");
		if (contentColor == null)
			contentColor = ReflectionUtil.getAndroidColor(context,
					"secondary_text_dark");

		fontNameView.setTextColor(nameColor);
		secondaryText.setTextColor(contentColor);

		// Only the list layout stores text2 in secondaryText, so setContentColor and
		// setContentVisible do nothing in grid mode or in mode 1.
		wordTextViews.add(secondaryText);
	}
	
	private void setupGridLayout(){
		wordTextViews.clear();
		fontNameView = (TextView) findViewById(android.R.id.text1);
		TextView textView = (TextView) findViewById(android.R.id.text2);
		fontNameView.setText(ReflectionUtil.getStringForIdentifier(context, "default_font"));
		textView.setText(ReflectionUtil.getStringForIdentifier(context, "font_text"));
		
		ColorStateList nameColor = ReflectionUtil.getColorStateListForChannel(
				context, "reflection_list_item_text1_color");
		ColorStateList contentColor = ReflectionUtil.getColorStateListForChannel(
				context, "reflection_list_item_text2_color");

		if (nameColor == null)
			nameColor = ReflectionUtil.getAndroidColor(context,
					"primary_text_holo_light");
		if (contentColor == null)
			contentColor = ReflectionUtil.getAndroidColor(context,
					"secondary_text_dark");

		fontNameView.setTextColor(nameColor);
		textView.setTextColor(contentColor);
			
		ReflectionUtil.getDimenForIdentifier(context,
				"font_grid_item_text1_marginTop");
			
		ReflectionUtil.getDimenForIdentifier(context,
				"font_grid_item_text1_height");
			
		// INVISIBLE rather than GONE, so the hidden sample keeps its space in the grid cell; it
		// still receives typefaces through wordTextViews.
		textView.setVisibility(View.INVISIBLE);
		wordTextViews.add(textView);
	}
	
	public void setFontNameColor(ColorStateList colorStateList) {
		fontNameView.setTextColor(colorStateList);
	}
	
	public void setContentColor(int color) {
		if (secondaryText != null) {
			secondaryText.setTextColor(color);
		}
	}
	
	public void setContentVisible(int visible) {
		if (secondaryText != null) {
			secondaryText.setVisibility(visible);
		}
	}
	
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
	
	/**
	 * With enabled set, only the font name view changes and the samples keep their typeface;
	 * otherwise every sample view gets the new one.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		if (enabled) {
			if (fontNameView != null) {
				fontNameView.setTypeface(tf);
			}
		} else {
			applyTypeface(tf);
		}
	}

	public void applyTypeface(Typeface tf) {
		// A null or empty list leaves everything unchanged.
		if (wordTextViews != null && wordTextViews.size() > 0) {
			for (TextView textView : wordTextViews) {
				textView.setTypeface(tf);
			}
		}
	}
}
