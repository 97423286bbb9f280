/*
 * Keeps one package name for the process in a static field, taken from the first Context passed to
 * getPackageName unless setPackageName set it earlier; setting null makes the next get read the
 * Context again.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.Context;
import android.util.Log;

public class PackageNameHolder {
	
	public static final String TAG = PackageNameHolder.class.getSimpleName();

	private static String PACKAGE_NAME = null;
	private static PackageNameHolder INSTANCE = null;
	
	public static PackageNameHolder getInstance() {
		if (INSTANCE == null) {
			synchronized (PackageNameHolder.class) {
				if (INSTANCE == null) {
					INSTANCE = new PackageNameHolder();
				}
			}
		}
		return INSTANCE;
	}
	
	private PackageNameHolder() {
		
	}
	
	public String getPackageName(Context context) {
		if(PACKAGE_NAME == null) {
			PACKAGE_NAME = context.getPackageName();
		}
		// Logs on every call, whether or not the name was cached.
		Log.i(TAG, "getPackageName PACKAGE_NAME=" + PACKAGE_NAME);
		return PACKAGE_NAME;
	}
	
	public void setPackageName(String packageName) {
			PACKAGE_NAME = packageName;
	}
}
