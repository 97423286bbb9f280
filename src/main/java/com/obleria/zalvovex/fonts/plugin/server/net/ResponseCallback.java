/*
 * Receives a request's result: status and body text, or status and error message.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

public interface ResponseCallback {
    void onSuccess(int statusCode, String content);

    void onFailure(int statusCode, String errorMessage);
}
