/*
 * Creates a new Apache HttpClient on each call, with a 10000 ms connect timeout and a 10000 ms
 * socket read timeout, so a stalled connect or a silent server gives up after ten seconds.
 */
package com.obleria.zalvovex.fonts.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients of {@link HttpRequester}, with 10 s timeouts.
 */
public class HttpClientFactory {

    /**
     * Every call builds a fresh client with its own params, so no clients or connections are
     * shared between calls.
     */
    public static HttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return new DefaultHttpClient(params);
    }
}
