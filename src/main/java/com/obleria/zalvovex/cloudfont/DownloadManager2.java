package com.obleria.zalvovex.cloudfont;

/**
 * 下载队列的管理者
 */
class DownloadManager2 {
	private DownloadQueue dispatcher;
	private static DownloadManager2 instance;

	private DownloadManager2() {
		dispatcher = new DownloadQueue(1);
		dispatcher.start();
	}

	protected static DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	/**
	 * 每次请求下载都会将下载请求{@link DownloadRequest}存放到下载队列{@link DownloadQueue}中
	 * @param request
	 */
	protected int enqueue(DownloadRequest request) throws IllegalArgumentException {
		if (request == null) {
			throw new IllegalArgumentException("DownloadRequest cannot be null");
		}
		return dispatcher.add(request);
	}

}
