/*
 * Leaves thread creation, naming and daemon status to the Executors default factory, changing only
 * the runnable it is handed.
 */
package com.miverex.utter.service;

import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Wraps each thread's runnable so the new thread sets its priority first.
 */
final class UpdateThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(@NonNull Runnable r) {
        return Executors.defaultThreadFactory().newThread(new UpdatePriorityRunnable(this, r));
    }
}
