/*
 * Process-wide entry point that forwards theme calls to a ThemeOperator and does nothing while
 * operator is null. Each method returns 0 rather than the operator's result, and init, start and
 * sync are aliases for the fontHasDefault overloads.
 */
package com.obleria.zalvovex.fonts.data;

import android.content.Context;

public class ThemeManager {

	private static ThemeManager instance = null;

	private ThemeOperator operator = null;

	/**
	 * Lazy creation without any locking.
	 */
	public static ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	/**
	 * The one-argument forms call only the operator's one-argument methods, never the
	 * fontHasDefault ones.
	 */
	public int useTheme(final Context context) {
		if (operator != null) {
			operator.useTheme(context);
		}
		return 0;
	}

	public int refreshTheme(final Context context) {
		if (operator != null) {
			operator.refreshTheme(context);
		}
		return 0;
	}

	public int openThemeManager(final Context context) {
		if (operator != null) {
			operator.openThemeManager(context);
		}
		return 0;
	}

	/**
	 * fontHasDefault is passed through unchanged; ThemeManager itself never reads it.
	 */
	public int useTheme(final Context context, boolean fontHasDefault) {
		if (operator != null) {
			operator.useTheme(context, fontHasDefault);
		}
		return 0;
	}
	
	public int refreshTheme(final Context context, boolean fontHasDefault) {
		if (operator != null) {
			operator.refreshTheme(context, fontHasDefault);
		}
		return 0;
	}
	
	public int openThemeManager(final Context context, boolean fontHasDefault) {
		if (operator != null) {
			operator.openThemeManager(context, fontHasDefault);
		}
		return 0;
	}

	/**
	 * Start-up sequence used by MainActivity: init applies the theme, start opens the theme
	 * manager and sync refreshes it, each through the operator above.
	 */
	public int init(final Context context, boolean fontHasDefault) {
		return useTheme(context, fontHasDefault);
	}

	public int start(final Context context, boolean fontHasDefault) {
		return openThemeManager(context, fontHasDefault);
	}

	public int sync(final Context context, boolean fontHasDefault) {
		return refreshTheme(context, fontHasDefault);
	}
}
