/*
 * Tracks retries for a timed operation. Each retry() call counts one attempt and grows the timeout
 * by the backoff multiplier, then throws RetryError once more than maxRetries attempts have been
 * made. getTimeout() exposes the current, grown value.
 */
package com.obleria.zalvovex.cloudfont;

class RetryPolicy {
    private int timeout;
    private int retryCount;
    private final float backoffMultiplier;
    private final int maxRetries;

    public RetryPolicy() {
        this(5000, 1, 1.0f);
    }

    public RetryPolicy(int timeout, int maxRetries, float backoffMultiplier) {
        this.timeout = timeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getTimeout() {
        return timeout;
    }

    public void retry() throws RetryError {
        retryCount++;
        // The timeout grows even on the call that throws. With the defaults, 5000 becomes 10000 on
        // the first retry. A second retry makes retryCount 2, which exceeds 1 and throws.
        timeout = (int) (timeout + timeout * backoffMultiplier);
        if (!hasRetriesLeft()) {
            throw new RetryError();
        }
    }

    protected boolean hasRetriesLeft() {
        return (retryCount <= maxRetries);
    }
}
