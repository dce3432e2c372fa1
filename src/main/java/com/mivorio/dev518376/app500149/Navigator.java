/*
 * A single entry point for starting screens; it only calls startActivity on the given activity.
 */
package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.content.Intent;

/** Opens screens for the activities of this app. */
public final class Navigator {

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
