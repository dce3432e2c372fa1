/*
 * Decides on and launches the system wallpaper picker; usesChooser always answers false.
 */
package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.content.Intent;

/** The system wallpaper picker, for when no app takes the "set as" chooser. */
public final class WallpaperFallback {

    /** Whether the "set as" chooser is preferred over writing the wallpaper on old systems. */
    public static boolean usesChooser() {
        return false;
    }

    /** Whether an activity takes ACTION_SET_WALLPAPER. */
    public static boolean isAvailable() {
        // MivorioApplication.onCreate must have run first, since this reads the application
        // instance.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void launch(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing takes the intent;
        // isAvailable answers that question beforehand.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
