/*
 * Test helper that alternates draining the Robolectric main looper with short real sleeps, so work
 * finishing on background threads can post back and be processed. until checks after each drain,
 * up to 250 rounds of 20 ms (about 5 s of sleep), then fails naming what it waited for; settle
 * runs a fixed 15 rounds.
 */
package com.miverex.utter;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while the client thread and the pools work, until a condition holds.
 */
public final class Idle {
    private Idle() {
    }

    public static void until(String what, BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            // Draining before the check lets results posted during the last sleep count.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a swallowed exception.
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for: " + what, condition.getAsBoolean());
    }

    /**
     * Lets pending work settle for a while, for checks that something did not happen.
     */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more drain handles anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
