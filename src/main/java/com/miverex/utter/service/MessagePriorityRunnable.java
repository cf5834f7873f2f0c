/*
 * Runs a thread's work at THREAD_PRIORITY_AUDIO, which is higher than the default priority, and
 * keeps a reference to the factory that created it.
 */
package com.miverex.utter.service;

import android.os.Process;

class MessagePriorityRunnable implements Runnable {
    final MessageThreadFactory factory;
    final Runnable task;

    MessagePriorityRunnable(MessageThreadFactory f, Runnable r) {
        factory = f;
        task = r;
    }

    @Override
    public void run() {
        // Audio priority is set once for the whole worker thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        task.run();
    }
}
