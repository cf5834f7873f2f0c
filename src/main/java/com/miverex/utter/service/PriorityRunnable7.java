/*
 * Wraps a task so that its thread first takes urgent-audio priority, then runs the task on that
 * same thread.
 */
package com.miverex.utter.service;

import android.os.Process;

class PriorityRunnable7 implements Runnable {
    final PriorityThreadFactory7 factory;
    final Runnable task;

    PriorityRunnable7(PriorityThreadFactory7 f, Runnable r) {
        factory = f;
        task = r;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        task.run();
    }
}
