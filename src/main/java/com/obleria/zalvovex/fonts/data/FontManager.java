/*
 * Process-wide entry point that forwards each font call to a FontOperator when one is held. Every
 * method returns 0 whatever the operator returns, and does nothing while operator is null.
 */
package com.obleria.zalvovex.fonts.data;

import android.content.Context;

public class FontManager{
	
	private static FontManager instance = null;
	
	private FontOperator operator = null;
	
	/**
	 * Lazy creation without any locking.
	 */
	public static FontManager getInstance(){
		if (instance == null){
			instance = new FontManager();
		}
		return instance;
	}
	
	public int applyFont(final Context context){
		if (operator != null) {
			operator.applyFont(context);
		}
		return 0;
	}
	
	public int restoreFont(final Context context){
		if (operator != null) {
			operator.restoreFont(context);
		}
		return 0;
	}
	
	public int applyFont(final Context context, String type){
		if (operator != null) {
			operator.applyFont(context, type);
		}
		return 0;
	}

	public int resetFont(Context context){
		if (operator != null) {
			operator.resetFont(context);
		}
		return 0;
	}
}
