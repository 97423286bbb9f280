/*
 * Theme actions that ThemeManager forwards to, each in a plain form and a form taking
 * fontHasDefault.
 */
package com.obleria.zalvovex.fonts.data;

import android.content.Context;

public interface ThemeOperator {
	int useTheme(final Context context);
	int useTheme(final Context context, boolean fontHasDefault);
	int refreshTheme(final Context context);
	int refreshTheme(final Context context, boolean fontHasDefault);
	int openThemeManager(final Context context);
	int openThemeManager(final Context context, boolean fontHasDefault);

}
