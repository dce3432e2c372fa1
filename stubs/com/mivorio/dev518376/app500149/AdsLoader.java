/*
 * Stand-in for the ad network, which cannot be reached here: it loads and shows no ad, and leaves
 * the ad layout empty.
 */
package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public final class AdsLoader {
    private static final String TAG = "AdsLoader";

    public static void loadBanner(Activity activity, LinearLayout adLayout) {
        Log.i(TAG, "no banner for " + activity.getClass().getSimpleName());
    }

    public static void loadAds(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
        Log.i(TAG, "no " + placement + " ads for " + activity.getClass().getSimpleName());
    }
}
