// Stand-in for the crash reporting library: logException and log write to the Android log.
package com.crashlytics.android;

import android.util.Log;

/**
 * Nothing is reported or kept for a crash report here. Crashlytics itself sends logException as a
 * non-fatal event and attaches log lines to the next report.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable t) {
        Log.e(TAG, "logException", t);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
