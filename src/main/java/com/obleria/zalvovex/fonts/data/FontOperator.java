/*
 * Font actions that FontManager forwards to, one method per FontManager call.
 */
package com.obleria.zalvovex.fonts.data;

import android.content.Context;

public interface FontOperator {
	int applyFont(final Context context);
	int applyFont(final Context context, String type);
	int restoreFont(final Context context);

	int resetFont(Context context);
}
