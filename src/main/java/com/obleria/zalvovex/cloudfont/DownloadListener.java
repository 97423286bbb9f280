package com.obleria.zalvovex.cloudfont;

public interface DownloadListener {

	void onFileResult(int length, int fileIndex, String localPath);

	void onResult(int length);

	void onProgress(int fileIndex, long downSize, long fileSize, int percent);

}
