/*
 * Mutable holder of a request's URL and method; RequestTask matches the method only against the
 * lowercase strings get and post.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

final class RequestSpec {
    private String method;
    private String url;

    public RequestSpec() {
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
