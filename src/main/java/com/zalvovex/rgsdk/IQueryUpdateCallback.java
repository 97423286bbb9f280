/*
 * Receives RESULT_SDK_READY (1) or RESULT_NO_SDK (0) from LebianSdk.queryUpdate, before that call
 * returns.
 */
package com.zalvovex.rgsdk;

/**
 * Receives the answer of LebianSdk.queryUpdate.
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int resultCode);
}
