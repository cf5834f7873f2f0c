/*
 * Holds process-wide executors that are created when the class loads: one scheduler thread for
 * delayed runs, a general pool sized from the CPU count, and single-thread pools whose factories
 * fix each worker's priority. Callers choose a pool through the static post methods. Tasks posted
 * to the same single-thread pool run one at a time, in posting order. No method here shuts any
 * executor down.
 */
package com.miverex.utter.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Leaves one core free when there is more than one, so 8 processors give 7 general threads,
     * while 1 processor still gives 1.
     */
    private static final int poolSize = processorCount > 1 ? processorCount - 1 : processorCount;
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static ExecutorService generalPool = Executors.newFixedThreadPool(poolSize, new GeneralThreadFactory());

    private static ExecutorService messagePool = Executors.newFixedThreadPool(1, new MessageThreadFactory());
    private static ExecutorService pool3 = Executors.newFixedThreadPool(1, new PriorityThreadFactory3());
    private static ExecutorService pool4 = Executors.newFixedThreadPool(1, new PriorityThreadFactory4());
    private static ExecutorService updatePool = Executors.newFixedThreadPool(1, new UpdateThreadFactory());
    private static ExecutorService imagePool = Executors.newFixedThreadPool(1, new ImageThreadFactory());
    private static ExecutorService pool7 = Executors.newFixedThreadPool(1, new PriorityThreadFactory7());
    private static ExecutorService pool8 = Executors.newFixedThreadPool(1, new PriorityThreadFactory8());
    private static ExecutorService pool9 = Executors.newFixedThreadPool(1, new PriorityThreadFactory9());
    private static ExecutorService pool10 = Executors.newFixedThreadPool(1, new PriorityThreadFactory10());

    public static void scheduleDelayed(Runnable r, long delay) {
        // The delay is in milliseconds, and all delayed tasks share one scheduler thread, so a
        // long task holds up the ones behind it.
        scheduler.schedule(r, delay, TimeUnit.MILLISECONDS);
    }

    public static void postToUpdatePool(Runnable r) {
        updatePool.execute(r);
    }

    /**
     * Feeds pool10, whose worker runs at foreground priority.
     */
    public static void postToPool2(Runnable r) {
        pool10.execute(r);
    }

    public static void postToImagePool(Runnable r) {
        imagePool.execute(r);
    }

    public static void postToGeneralPool(Runnable r) {
        generalPool.execute(r);
    }

    public static void postToMessagePool(Runnable r) {
        messagePool.execute(r);
    }

    public static void postToPool4(Runnable r) {
        // Feeds pool7, the urgent-audio-priority thread.
        pool7.execute(r);
    }

    public static void postToPool8(Runnable r) {
        // Feeds pool3, the lowest-priority thread.
        pool3.execute(r);
    }

    public static void postToPool5(Runnable r) {
        // Feeds pool4, the same thread that postToPool5b uses, so tasks from both methods share
        // one queue in posting order.
        pool4.execute(r);
    }

    public static void postToPool5b(Runnable r) {
        pool4.execute(r);
    }
}
