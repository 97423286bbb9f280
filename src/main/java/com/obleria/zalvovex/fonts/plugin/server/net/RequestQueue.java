package com.obleria.zalvovex.fonts.plugin.server.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every task it creates; nothing here removes one, so the list only grows.
 */
class RequestQueue {

    ArrayList<RequestTask> tasks = null;

    public RequestQueue() {
        tasks = new ArrayList<>();
    }

    public void add(RequestTask task) {
        tasks.add(task);
    }

    /**
     * Creates and records a task but does not start it.
     */
    public RequestTask enqueue(RequestSpec spec, List<RequestParameter> params, ResponseCallback callback, int retry) {
        RequestTask task = new RequestTask(spec, params, callback, retry);
        this.add(task);
        return task;
    }
}
