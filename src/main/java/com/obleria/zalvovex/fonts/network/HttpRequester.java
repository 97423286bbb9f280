/*
 * Sends one HTTP request to a stored url and reports the result through HttpCallback, with at most
 * one retry against an alternate host. postForm and postEntity go through the shared Apache
 * HttpClient and let IOException reach the caller, while get uses HttpURLConnection and turns
 * exceptions into onFailure. All three read the status code the same way: 200 passes the body to
 * onSuccess, 403 or an earlier retry calls onFailure, and any other code rewrites the url with
 * switchDomain, waits five seconds and calls the same method again. The url and retryCount fields
 * carry state between attempts and are shared by all three methods on one instance.
 */
package com.obleria.zalvovex.fonts.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
    /**
     * Number of host switches made so far; once it reaches 1, any non-200 response ends in
     * onFailure, whichever request method made the switch.
     */
    private int retryCount = 0;
    public List<NameValuePair> params;
    public String url;

    /**
     * Gets either the response body text on status 200 or a failure signal; every method accepts a
     * null callback and then reports nothing.
     */
    public interface HttpCallback {
        void onFailure();

        void onSuccess(String str);
    }

    public HttpRequester(String reqUrl, List<NameValuePair> paramList) {
        this.url = reqUrl;
        this.params = paramList;
    }

    /**
     * The body is empty, so the log messages built below are not written anywhere.
     */
    private void log(String log) {}

    // Switches the request to the alternate host; returns false if the url is not on the primary host.
    public boolean switchDomain() {
        // A null url cannot be switched and counts as not on the primary host.
        if (this.url == null || !this.url.contains("primary.example")) {
            return false;
        }
        this.url = this.url.replace("primary", "fallback");
        return true;
    }

    public void postForm(HttpCallback callback) throws IOException {
        HttpPost httpPost = new HttpPost(this.url);
        // The name-value pairs are sent as a URL-encoded form body in UTF-8.
        httpPost.setEntity(new UrlEncodedFormEntity(this.params, "UTF-8"));
        // The client is cast to AbstractHttpClient below, so the factory must return that type;
        // its retry handler allows zero automatic retries, which leaves the host switch further
        // down as the only retry.
        HttpClient httpClient = HttpClientFactory.getClient();
        ((AbstractHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        log("executeCommonPost begin execute mUrl = " + this.url);
        // An IOException from execute reaches the caller without the callback being called.
        HttpResponse httpResp = httpClient.execute(httpPost);
        int httpCode = httpResp.getStatusLine().getStatusCode();
        log("executeCommonPost -> httpCode = " + httpCode + ", mUrl = " + this.url + ", mCurrentTime = " + this.retryCount);
        if (httpCode == 200) {
            if (callback != null) {
                // The body is read only when a callback exists to receive it.
                String json = EntityUtils.toString(httpResp.getEntity());
                log("executeCommonPost -> souce = " + json);
                callback.onSuccess(json);
            }
        } else if (httpCode == 403 || this.retryCount >= 1) {
            // Reached on 403 or once retryCount is 1; for example a 500 from the primary host
            // switches the url, sets retryCount to 1, sleeps and calls again, and a second 500
            // then fails here.
            if (callback != null) {
                callback.onFailure();
            }
        } else if (switchDomain()) {
            // Reached only when switchDomain has just rewritten the url; a url not on the primary
            // host makes it return false, and the last branch reports failure.
            this.retryCount++;
            try {
                // Blocks the calling thread for five seconds; an interrupt is printed and the
                // retry still goes ahead.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The nested call sees retryCount 1, so the recursion is at most one level deep.
            postForm(callback);
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Same status handling and retry as postForm, but the caller's entity is sent as given; the
     * Content-encoding header declares gzip while nothing here compresses the entity, so the
     * caller must supply the body in that form.
     */
    public void postEntity(HttpCallback callback, HttpEntity httpEntity) throws IOException {
        HttpPost httpPost = new HttpPost(this.url);
        httpPost.setEntity(httpEntity);
        httpPost.setHeader("crypt_type", "2");
        httpPost.setHeader("Content-encoding", "gzip");
        httpPost.setHeader("Accept", "text/plain");
        HttpClient httpClient = HttpClientFactory.getClient();
        ((AbstractHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        log("executeCommonPost begin execute mUrl = " + this.url);
        HttpResponse httpResp = httpClient.execute(httpPost);
        int httpCode = httpResp.getStatusLine().getStatusCode();
        log("executeCommonPost -> httpCode = " + httpCode + ", mUrl = " + this.url + ", mCurrentTime = " + this.retryCount);
        if (httpCode == 200) {
            if (callback != null) {
                String json = EntityUtils.toString(httpResp.getEntity());
                log("executeCommonPost -> souce = " + json);
                callback.onSuccess(json);
            }
        } else if (httpCode == 403 || this.retryCount >= 1) {
            if (callback != null) {
                callback.onFailure();
            }
        } else if (switchDomain()) {
            this.retryCount++;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The same entity object is sent again on the retry.
            postEntity(callback, httpEntity);
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Sets a 10 s connect timeout and no read timeout. Exceptions are printed and reported to the
     * callback as a failure. The retry rules are the same as in postForm.
     */
    public void get(HttpCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(this.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            // A chunk length of 0 asks HttpURLConnection for its default chunk size.
            conn.setChunkedStreamingMode(0);
            // The connection is made here; a failure to connect within 10 s, or any other
            // IOException, goes to the catch below and ends in onFailure.
            int httpCode = conn.getResponseCode();
            log("executeHttpUrlGet -> httpCode = " + httpCode + ", mUrl = " + this.url + ", mCurrentTime = " + this.retryCount);
            if (httpCode == 200) {
                String str = "";
                InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined with no separator, so a body "a\nb" arrives as "ab".
                    str = str + line;
                }
                log(" executeHttpUrlGet result ->" + str);
                // Closing the reader also closes the connection's input stream.
                inputStreamReader.close();
                if (callback != null) {
                    callback.onSuccess(str);
                }
            } else if (httpCode == 403 || this.retryCount >= 1) {
                if (callback != null) {
                    callback.onFailure();
                }
            } else if (switchDomain()) {
                this.retryCount++;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                get(callback);
            } else if (callback != null) {
                callback.onFailure();
            }
            // This also runs after a nested retry returns, so each attempt disconnects its own
            // connection.
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable t) {
            // Errors, which the Exception catch does not take, still disconnect the connection
            // before being rethrown.
            if (conn != null) {
                conn.disconnect();
            }
            throw t;
        }
    }
}
