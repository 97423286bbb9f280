package org.xutils.common.task;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Small working replacement of xUtils 3's PriorityExecutor: a fixed pool of daemon threads whose
 * waiting tasks run first-in-first-out, or last-in-first-out when fifo is false.
 */
public class PriorityExecutor extends ThreadPoolExecutor {

    public PriorityExecutor(int poolSize, boolean fifo) {
        super(poolSize, poolSize, 30, TimeUnit.SECONDS,
                fifo ? new LinkedBlockingQueue<Runnable>() : new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable r) {
                        return offerFirst(r);
                    }
                },
                r -> {
                    Thread t = new Thread(r, "xTask");
                    t.setDaemon(true);
                    return t;
                });
        allowCoreThreadTimeOut(true);
    }
}
