/*
 * A mutable record shared between the thread that creates it and TaskScheduler's worker. type is
 * the key the scheduler stores it under, and status moves from waiting (1) through running (2) to
 * done (4) or failed (5).
 */
package com.zalvovex.rgsdk.base;

/**
 * One file for TaskScheduler to download to filePath and check against md5.
 */
public class DownloadTask {
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_DONE = 4;
    public static final int STATUS_FAILED = 5;

    public String type;
    public String url;
    public String md5;
    public String filePath;
    public TaskScheduler.TaskListener listener;
    public Object tag;
    /**
     * volatile, so that getStatus on another thread sees the worker's latest write without locking
     * the task.
     */
    public volatile int status = STATUS_WAITING;

    public DownloadTask(String type, String url, String md5, String filePath,
                        TaskScheduler.TaskListener listener, Object tag) {
        this.type = type;
        this.url = url;
        this.md5 = md5;
        this.filePath = filePath;
        this.listener = listener;
        this.tag = tag;
    }
}
