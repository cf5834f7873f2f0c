/*
 * Runs a thread's work at background priority, one step less favourable, and keeps a reference to
 * the factory that created it.
 */
package com.miverex.utter.service;

import android.os.Process;

class ImagePriorityRunnable implements Runnable {
    final ImageThreadFactory factory;
    final Runnable task;

    ImagePriorityRunnable(ImageThreadFactory f, Runnable r) {
        factory = f;
        task = r;
    }

    @Override
    public void run() {
        // This wraps the worker loop, so the priority is set once and holds for every task on the
        // thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE);
        task.run();
    }
}
