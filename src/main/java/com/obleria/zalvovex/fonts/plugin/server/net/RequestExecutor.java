/*
 * Shares one pool of three threads for plugin request tasks; further tasks wait in the pool's
 * queue until a thread is free.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads plugin requests run on.
 */
class RequestExecutor {

    private static RequestExecutor instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Created lazily once; synchronized so that the pool is never made twice.
     */
    static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
