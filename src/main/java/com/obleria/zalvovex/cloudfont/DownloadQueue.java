/*
 * Holds download requests in a priority queue that a fixed set of DownloadDispatcher threads
 * drains, and tracks every unfinished request in a separate set. Each request gets an increasing
 * sequence number when added. Dispatchers report results through DownloadDelivery, which posts
 * each listener callback to the main thread. No dispatcher exists until start is called, and
 * calling start again replaces the running ones.
 */
package com.obleria.zalvovex.cloudfont;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载请求存放队列
 */
class DownloadQueue {
	/** 下载请求队列*/
    private PriorityBlockingQueue<DownloadRequest> requestQueue = new PriorityBlockingQueue<>();
    /** 没有完全下载的请求集合包含正在下载和未执行的请求*/
    private Set<DownloadRequest> pendingRequests = new HashSet<>();
    /** 下载请求的序号*/
    private AtomicInteger sequenceGenerator = new AtomicInteger();
    /** 核心下载线程数量*/
    private static final int DEFAULT_THREAD_COUNT = 1;
    /** 默认核心线程数组,下载请求调度线程都存放与此*/
    private DownloadDispatcher[] dispatchers;
    /** 回调*/
    private DownloadDelivery delivery;

    /**
     * Every callback runs on the main looper, so listeners may update UI. The request's listener
     * must be non-null by the time the posted runnable runs.
     */
    class DownloadDelivery {
    	/** 执行提交过来的任务*/
        private final Executor executor;
        /** handler用于在UI线程执行下载回调 */
        public DownloadDelivery(final Handler handler) {
        	// 切换到UI线程执行回调方法
            executor = new Executor() {
				@Override
				public void execute(Runnable command) {
					handler.post(command);
				}
			};
        }

		public void postFinished(final DownloadRequest request) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					request.getListener().onResult(request.getFileIndex());
				}
			});
		}

		public void postError(final DownloadRequest request, final int code,
				final String msg) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					request.getListener().onFileResult(request.getFileIndex(), code, msg);
				}
			});
		}

		public void postProgress(final DownloadRequest request, final long progress, final long total, final int percent) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					request.getListener().onProgress(request.getFileIndex(), progress, total, percent);
				}
			});
		}
    }

    /**
     * Reserves one dispatcher slot; no thread exists until start.
     */
    public DownloadQueue() {
        dispatchers = new DownloadDispatcher[DEFAULT_THREAD_COUNT];
        delivery = new DownloadDelivery(new Handler(Looper.getMainLooper()));
    }

	public DownloadQueue(int threadCount) {
		delivery = new DownloadDelivery(new Handler(Looper.getMainLooper()));
		// Counts outside 1 to 4 fall back to one dispatcher, e.g. 0 or 8 both give a single
		// thread.
		if (threadCount <= 0 || threadCount > 4) {
			dispatchers = new DownloadDispatcher[DEFAULT_THREAD_COUNT];
		} else {
			dispatchers = new DownloadDispatcher[threadCount];
		}
	}

    /**
     * 启动线程池
     */
	public void start() {
		// Old dispatchers are stopped before the array is refilled, so repeated starts do not
		// leave extra threads taking from the shared queue.
		stopDispatchers();
		for (int i = 0; i < dispatchers.length; i++) {
			DownloadDispatcher dispatcher = new DownloadDispatcher(requestQueue, delivery);
			dispatchers[i] = dispatcher;
			dispatcher.start();
		}
	}

	int add(DownloadRequest request) {
		// The request is registered as pending and given its sequence before it enters
		// requestQueue, so a dispatcher that takes it immediately already sees both.
		int sequence = nextSequence();
		request.setDownloadQueue(this);
		synchronized (pendingRequests) {
			pendingRequests.add(request);
		}
		// Set the sequence number on the request.
		request.setSequence(sequence);
		requestQueue.add(request);
		return sequence;
	}

	/**
	 * Drops the request only from the pending set; an entry still waiting in requestQueue is not
	 * removed from it.
	 */
	void remove(DownloadRequest request) {
		if (pendingRequests != null) {
			synchronized (pendingRequests) {
				pendingRequests.remove(request);
			}
		}
	}

	/**
	 * 停止所有已有的下载线程
	 */
    private void stopDispatchers(){
        for (int i = 0; i < dispatchers.length; i++) {
            if(dispatchers[i] != null){
                dispatchers[i].quit();
            }
        }
    }
    /**
     * 下载请求的ID
     */
    private int nextSequence() {
        // The atomic increment keeps concurrent adds from sharing a number, and the first sequence
        // is 1.
        return sequenceGenerator.incrementAndGet();
    }
}
