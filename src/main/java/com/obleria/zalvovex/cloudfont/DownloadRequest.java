/*
 * A request's ordering comes only from its sequence number, which is set after construction and
 * compared in compareTo, so a sorted or priority queue hands requests out by ascending sequence;
 * the URL, target file, batch index and listener are fixed at construction and only read
 * afterwards.
 */
package com.obleria.zalvovex.cloudfont;

import java.io.File;

/**
 * One file to download into place, taken from the queue in the order it was added.
 */
class DownloadRequest implements Comparable<DownloadRequest> {

    private final String url;
    private final File file;
    /** Index of the file in the batch it was dispatched with, handed back to the listener. */
    private final int index;
    private final DownloadListener listener;
    /**
     * Null until setDownloadQueue is called; nothing here sets it on its own.
     */
    private DownloadQueue downloadQueue;
    /**
     * Zero until setSequence is called, and compareTo reads it, so it must be set before the
     * request is ordered against others.
     */
    private int sequence;

    DownloadRequest(String url, File file, int index, DownloadListener listener) {
        this.url = url;
        this.file = file;
        this.index = index;
        this.listener = listener;
    }

    String getUrl() {
        return url;
    }

    File getFile() {
        return file;
    }

    int getFileIndex() {
        return index;
    }

    DownloadListener getListener() {
        return listener;
    }

    void setDownloadQueue(DownloadQueue queue) {
        this.downloadQueue = queue;
    }

    DownloadQueue getDownloadQueue() {
        return downloadQueue;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int compareTo(DownloadRequest other) {
        // Subtraction gives the order directly: sequence 3 against 7 gives -4, so the request with
        // 3 sorts first.
        return sequence - other.sequence;
    }
}
