package com.obleria.zalvovex.fonts.download;

/**
 * State of a download record, stored as its integer value. A request can only be running in the
 * states ordered before FINISHED.
 */
public enum DownloadState {
    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3), ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** An unknown value reads as WAITING, like a record that never started. */
    public static DownloadState valueOf(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return WAITING;
    }
}
