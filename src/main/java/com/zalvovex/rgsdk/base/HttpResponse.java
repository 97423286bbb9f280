/*
 * Plain value pair returned by NetworkUtil.httpGet. body can be null even when statusCode is set,
 * if the connection gave no stream.
 */
package com.zalvovex.rgsdk.base;

/**
 * Status code and text body of an HTTP answer; statusCode is -1 when no answer came.
 */
public class HttpResponse {
    public int statusCode;
    public String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
