package com.obleria.zalvovex.fonts.network;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP clients of {@link HttpRequester}: 10 s timeouts, and the system's proxy and
 * connection settings.
 */
public class HttpClientFactory {

    public static HttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return new SystemDefaultHttpClient(params);
    }
}
