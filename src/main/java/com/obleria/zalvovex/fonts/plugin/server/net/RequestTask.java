/*
 * Turns a spec and a parameter list into one OkHttp request, runs it synchronously on the thread
 * that calls run, and reports the outcome to the callback. A get spec puts the parameters in a
 * query string with values passed through UrlUtils.encode, while a post spec sends them as a form
 * body. When a callback is set, an unsuccessful HTTP status is retried by calling execute again
 * until retriesLeft is spent. I/O failures are reported at once with no retry. Each attempt closes
 * its response and clears its call in the finally block.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.obleria.zalvovex.fonts.plugin.server.utils.LogUtils;
import com.obleria.zalvovex.fonts.plugin.server.utils.UrlUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one request built from a spec and its parameters and reports to the callback. Each task
 * builds its own OkHttpClient with the same 20-second settings as DownloadManager.
 */
class RequestTask implements Runnable {

    /**
     * Only its method is read at run time; the URL is copied at construction.
     */
    private RequestSpec spec = null;
    private ResponseCallback callback = null;
    private List<RequestParameter> params = null;

    private String url = null;
    /**
     * URL actually requested, including the query string for get; used only for logging.
     */
    private String finalUrl = null;
    private OkHttpClient client = null;
    /**
     * Call for the current attempt; cleared in finally so the next attempt starts without one.
     */
    private Call call = null;

    /**
     * Field shared by the recursive attempts: retry 2 allows up to three attempts.
     */
    private int retriesLeft = 0;

    public RequestTask(RequestSpec spec, List<RequestParameter> params, ResponseCallback callback, int retry) {
        this.spec = spec;
        this.url = spec.getUrl();
        this.params = params;
        this.callback = callback;
        this.retriesLeft = retry;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public void run() {
        execute();
    }

    private void execute() {
        Request httpRequest = null;
        Response response = null;

        try {
            // Match is exact and case-sensitive, so only "get" and "post" build a request.
            if (spec.getMethod().equals("get")) {
                StringBuilder stringBuilder = new StringBuilder();
                if (null != params && params.size() > 0) {
                    for (RequestParameter kv : params) {
                        if (stringBuilder.length() == 0) {
                            // Names are appended raw and only values are encoded; a=1 and b=2 give
                            // url?a=1&b=2.
                            stringBuilder.append(kv.getName()).append("=").append(UrlUtils.encode(kv.getValue()));
                        } else {
                            stringBuilder.append("&").append(kv.getName()).append("=").append(UrlUtils.encode(kv.getValue()));
                        }
                    }
                }


                // With no parameters the URL is used as is, with no trailing question mark.
                if (stringBuilder.length() != 0) {
                    finalUrl = url + "?" + stringBuilder.toString();
                } else {
                    finalUrl = url;
                }

                httpRequest = new Request.Builder()
                        .url(finalUrl)
                        .get()
                        .build();
            } else if (spec.getMethod().equals("post")) {
                FormBody.Builder formDataBuilder = new FormBody.Builder();
                if (null != params) {
                    for (RequestParameter kv : params) {
                        // Parameters with a null or empty name or a null value are left out of the
                        // form.
                        if (kv.getName() != null && !"".equals(kv.getName()) && kv.getValue() != null) {
                            formDataBuilder.add(kv.getName(), kv.getValue());
                        }
                    }
                }
                finalUrl = url;
                FormBody formBody = formDataBuilder.build();
                httpRequest = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();

            }
            LogUtils.log("HttpRequest newUrl:" + finalUrl);

            call = client.newCall(httpRequest);
            // Blocks until a response arrives or a 20-second timeout throws IOException.
            response = call.execute();

            int statusCode = response.code();
            String statusMessage = response.message();

            // With no callback the response is discarded and no retry happens, because the retry
            // branch sits inside this check.
            if (null != callback) {
                // isSuccessful covers 200 to 299; statuses such as 404 or 500 are retried while
                // retries remain and only then reported.
                if (response.isSuccessful()) {
                    String content = response.body().string();
                    LogUtils.log("HttpRequest response:" + content +
                            " statusCode:" + statusCode);
                    callback.onSuccess(statusCode, content);
                } else {
                    if (retriesLeft > 0) {
                        retriesLeft = retriesLeft - 1;
                        // Recursion reuses the same spec and parameters; the inner attempt closes
                        // its own response before this attempt's finally closes the first one.
                        execute();
                    } else {
                        notifyFailure(statusCode, statusMessage);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Network errors and failures reading the body skip retries and report status 10000
            // with the exception message, which may be null.
            notifyFailure(10000, e.getMessage());
        } finally {
            if (null != response) {
                // Releases the response's connection; on success the body was already read by
                // string().
                response.close();
            }
            if (null != call) {
                call.cancel();
                call = null;
            }
        }
    }

    private void notifyFailure(int statusCode, String statusMessage) {
        if (null != callback) {
            callback.onFailure(statusCode, statusMessage);
        }
    }
}
