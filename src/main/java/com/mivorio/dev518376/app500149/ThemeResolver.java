/*
 * Reads the theme from the activity's manifest entry through PackageManager.
 */
package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.content.pm.PackageManager;

/** The theme resource id an activity runs with, as the manifest gives it. */
public final class ThemeResolver {

    /** The activity's own theme, else the application's; 0 when the manifest gives none. */
    public static int resolveThemeId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the component is not found in this package; callers take 0 as meaning
            // no theme.
            return 0;
        }
    }
}
