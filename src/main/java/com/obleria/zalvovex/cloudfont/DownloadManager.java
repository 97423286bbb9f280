/*
 * Holds one DownloadQueue, created and started on the first call to getInstance, and passes
 * requests to it. enqueue returns whatever the queue's add returns.
 */
package com.obleria.zalvovex.cloudfont;

/**
 * 下载队列的管理者
 */
class DownloadManager {
	private DownloadQueue queue;
	private static DownloadManager instance;

	private DownloadManager() {
		queue = new DownloadQueue(1);
		queue.start();
	}

	protected static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * 每次请求下载都会将下载请求{@link DownloadRequest}存放到下载队列{@link DownloadQueue}中
	 * @param request
	 */
	protected int enqueue(DownloadRequest request) throws IllegalArgumentException {
		// A null request is rejected here, before it reaches the queue.
		if (request == null) {
			throw new IllegalArgumentException("DownloadRequest cannot be null");
		}
		return queue.add(request);
	}

}
