/*
 * Stand-in for the analytics service, which cannot be reached here: every event is only written
 * to the log.
 */
package com.mivorio.dev518376.app500149;

import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void trackAction(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
