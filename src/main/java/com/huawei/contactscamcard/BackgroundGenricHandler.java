/*
 * Lazily creates one process-wide Handler bound to a dedicated HandlerThread started at priority
 * 10, so work posted through getInstance runs off the caller's thread. getInstance is
 * synchronized, so concurrent first calls still create only one thread and one handler.
 */
package com.huawei.contactscamcard;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class BackgroundGenricHandler extends Handler {
    private static BackgroundGenricHandler sInstance;
    private static boolean sIsRunning = false;
    private Looper mLooper;

    private BackgroundGenricHandler(Looper looper) {
        super(looper);
        mLooper = looper;
    }

    public static synchronized BackgroundGenricHandler getInstance() {
        BackgroundGenricHandler backgroundGenricHandler;
        if (sInstance == null) {
            HandlerThread handlerThread = new HandlerThread("BackgroundGenericHandler", 10);
            // The thread must be started before getLooper, which waits until the thread's looper
            // exists.
            handlerThread.start();
            sInstance = new BackgroundGenricHandler(handlerThread.getLooper());
            sIsRunning = true;
            backgroundGenricHandler = sInstance;
        } else {
            backgroundGenricHandler = sInstance;
        }
        return backgroundGenricHandler;
    }
}
