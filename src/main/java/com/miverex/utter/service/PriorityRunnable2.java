package com.miverex.utter.service;

import android.os.Process;

class PriorityRunnable2 implements Runnable {
    final PriorityThreadFactory2 factory;
    final Runnable task;

    PriorityRunnable2(PriorityThreadFactory2 f, Runnable r) {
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
