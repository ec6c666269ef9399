/*
 * Sends each event string to Logcat at info level under one fixed tag.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Writes usage events to the log; no analytics service is attached.
 */
public class AnalyticsLogger {

    private static final String TAG = "AnalyticsLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
