package com.obleria.zalvovex.fonts.utils.InAppBillingUtils;

/** Stand-in for the billing helper's IabResult: a billing response code (0 = OK) and its message. */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public int getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
