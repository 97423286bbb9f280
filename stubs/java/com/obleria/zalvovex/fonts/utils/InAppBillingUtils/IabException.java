package com.obleria.zalvovex.fonts.utils.InAppBillingUtils;

/** Stand-in for the billing helper's IabException. */
public class IabException extends Exception {
}
