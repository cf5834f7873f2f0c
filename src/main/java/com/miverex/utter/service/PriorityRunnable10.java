/*
 * Wraps a task so that the thread running it first raises itself to foreground priority, then runs
 * the task on that same thread.
 */
package com.miverex.utter.service;

import android.os.Process;

class PriorityRunnable10 implements Runnable {
    final PriorityThreadFactory10 factory;
    final Runnable task;

    PriorityRunnable10(PriorityThreadFactory10 f, Runnable r) {
        factory = f;
        task = r;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        task.run();
    }
}
