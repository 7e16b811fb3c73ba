/*
 * Runs tasks on one process-wide fixed pool of twice the processor count plus one threads, so 8
 * processors give 17; null tasks are dropped.
 */
package com.huawei.cardreader.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsCamThreadPool {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int THREAD_POOL_MAX_LENGTH = (CPU_COUNT * 2 + 1);
    private static volatile ContactsCamThreadPool sInstance = new ContactsCamThreadPool();
    private final ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_POOL_MAX_LENGTH);

    public static ContactsCamThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new ContactsCamThreadPool();
        }
        return sInstance;
    }

    public void execute(Runnable task) {
        if (task != null) {
            this.threadPool.execute(task);
        }
    }
}
