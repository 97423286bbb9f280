package com.lorreto;

/**
 * 云服务器请求结果的回调.
 */
public interface FontResultCallback {
    /**
     * Receives the server error number, 0 meaning success; every shown caller passes a null
     * object.
     */
    void onResult(int errno, Object object);
}
