package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.content.res.Resources;

/** Tells whether the theme an activity runs with is named after a given theme family. */
public class ThemeChecker {

    /** True when the entry name of the activity's theme contains name, ignoring case. */
    public boolean matches(Activity activity, String name) {
        try {
            String themeName = activity.getResources().getResourceEntryName(ThemeResolver.resolveThemeId(activity));
            return themeName.toLowerCase().contains(name.toLowerCase());
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
