package com.obleria.zalvovex.fonts.plugin.server.net;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.obleria.zalvovex.fonts.plugin.server.utils.LogUtils;
import com.obleria.zalvovex.fonts.plugin.server.utils.UrlUtils;

import okhttp3.q;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

/**
 * Runs one request built from a spec and its parameters and reports to the callback. Each task
 * builds its own v with the same 20-second settings as DownloadManager.
 */
class RequestTask implements Runnable {

    private RequestSpec spec = null;
    private ResponseCallback callback = null;
    private List<RequestParameter> params = null;

    private String url = null;
    private String finalUrl = null;
    private v client = null;
    private okhttp3.e call = null;

    private int retriesLeft = 0;

    public RequestTask(RequestSpec spec, List<RequestParameter> params, ResponseCallback callback, int retry) {
        this.spec = spec;
        this.url = spec.getUrl();
        this.params = params;
        this.callback = callback;
        this.retriesLeft = retry;
        this.client = new v.a()
                .a(20, TimeUnit.SECONDS)
                .c(20, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .a();
    }

    @Override
    public void run() {
        execute();
    }

    private void execute() {
        x httpRequest = null;
        z response = null;

        try {
            // Method strings match case-sensitively. Only "get" and "post" build a request;
            // anything else leaves httpRequest null.
            if (spec.getMethod().equals("get")) {
                StringBuilder stringBuilder = new StringBuilder();
                if (null != params && params.size() > 0) {
                    for (RequestParameter kv : params) {
                        // Joins pairs as name=value with "&". Only values are encoded; names go in
                        // as given.
                        if (stringBuilder.length() == 0) {
                            stringBuilder.append(kv.getName()).append("=").append(UrlUtils.encode(kv.getValue()));
                        } else {
                            stringBuilder.append("&").append(kv.getName()).append("=").append(UrlUtils.encode(kv.getValue()));
                        }
                    }
                }


                // Without parameters the URL is used unchanged, with no trailing "?".
                if (stringBuilder.length() != 0) {
                    finalUrl = url + "?" + stringBuilder.toString();
                } else {
                    finalUrl = url;
                }

                httpRequest = new x.a()
                        .a(finalUrl)
                        .a()
                        .b();
            } else if (spec.getMethod().equals("post")) {
                q.a formDataBuilder = new q.a();
                if (null != params) {
                    for (RequestParameter kv : params) {
                        // Pairs with a null or empty name, or a null value, are dropped silently.
                        if (kv.getName() != null && !"".equals(kv.getName()) && kv.getValue() != null) {
                            formDataBuilder.a(kv.getName(), kv.getValue());
                        }
                    }
                }
                finalUrl = url;
                q formBody = formDataBuilder.a();
                httpRequest = new x.a()
                        .a(url)
                        .a(formBody)
                        .b();

            }
            LogUtils.log("HttpRequest newUrl:" + finalUrl);

            call = client.a(httpRequest);
            response = call.a();

            int statusCode = response.b();
            String statusMessage = response.d();

            // With no callback, the response is neither read nor retried.
            if (null != callback) {
                if (response.c()) {
                    String content = response.g().e();
                    LogUtils.log("HttpRequest response:" + content +
                            " statusCode:" + statusCode);
                    callback.onSuccess(statusCode, content);
                } else {
                    // A non-success status re-runs execute on the same thread. A retry of 2 gives
                    // up to three attempts in all.
                    if (retriesLeft > 0) {
                        retriesLeft = retriesLeft - 1;
                        execute();
                    } else {
                        notifyFailure(statusCode, statusMessage);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures report code 10000 with the exception message and are never retried.
            notifyFailure(10000, e.getMessage());
        } finally {
            // This runs at every nested attempt, so each one closes its own response.
            if (null != response) {
                response.close();
            }
            if (null != call) {
                call.b();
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
