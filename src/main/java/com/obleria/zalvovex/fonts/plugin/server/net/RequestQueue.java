package com.obleria.zalvovex.fonts.plugin.server.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every task it creates until that task has run.
 */
class RequestQueue {

    ArrayList<RequestTask> tasks = null;

    public RequestQueue() {
        tasks = new ArrayList<>();
    }

    public synchronized void add(RequestTask task) {
        tasks.add(task);
    }

    public synchronized void remove(RequestTask task) {
        tasks.remove(task);
    }

    /**
     * Creates and records a task but does not start it. The task leaves the queue once it has run.
     */
    public RequestTask enqueue(RequestSpec spec, List<RequestParameter> params, ResponseCallback callback, int retry) {
        RequestTask task = new RequestTask(spec, params, callback, retry) {
            @Override
            public void run() {
                try {
                    super.run();
                } finally {
                    remove(this);
                }
            }
        };
        this.add(task);
        return task;
    }
}
