/*
 * Declares the single callback that signals a font scan has finished.
 */
package com.obleria.zalvovex.fonts.fontfiles;

/**
 * Description: 扫描文件回调
 *
 */
public interface ScanCallback {
	void onFinished();
}
