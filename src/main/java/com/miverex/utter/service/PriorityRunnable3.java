/*
 * Wraps a task so that its thread drops to the lowest thread priority before running the task in
 * place.
 */
package com.miverex.utter.service;

import android.os.Process;

class PriorityRunnable3 implements Runnable {
    final PriorityThreadFactory3 factory;
    final Runnable task;

    PriorityRunnable3(PriorityThreadFactory3 f, Runnable r) {
        factory = f;
        task = r;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
        task.run();
    }
}
