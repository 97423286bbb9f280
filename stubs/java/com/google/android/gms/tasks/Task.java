package com.google.android.gms.tasks;

import android.app.Activity;

/** Stand-in for Play services' Task: a task that is already complete, successful or failed. */
public class Task<T> {
    private final Exception exception;

    /** A task that succeeded when exception is null, and failed with it otherwise. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Runs the listener at once, where Play services posts it to the main thread.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }
}
