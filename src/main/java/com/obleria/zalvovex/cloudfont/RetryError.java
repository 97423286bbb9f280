package com.obleria.zalvovex.cloudfont;

/**
 * Error thrown when a number of retry attempts have failed.
 */
class RetryError extends Exception {

    private static final long serialVersionUID = 7133671922846416305L;

    /**
     * Creates a RetryError with a default error message.
     */
    public RetryError() {
        // The default message used when no cause is available.
        super("Maximum retry exceeded");
    }

    /**
     * @param throwable the cause
     */
    public RetryError(Throwable throwable) {
        // With no explicit message, getMessage returns the cause's toString().
        super(throwable);
    }
}
