/*
 * Callback contract for per-file download outcomes, completion and byte progress, each keyed by
 * file index.
 */
package com.obleria.zalvovex.cloudfont;

public interface DownloadListener {

	void onFileResult(int fileIndex, int errorCode, String message);

	void onResult(int fileIndex);

	void onProgress(int fileIndex, long downSize, long fileSize, int percent);

}
