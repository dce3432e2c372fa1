/*
 * Static helpers that query WallpaperManager and build or start intents for links. An internal
 * link is turned into a class of this package and handed to Navigator.
 */
package com.mivorio.dev518376.app500149;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** What the system lets this app do, and the intents that reach other apps and screens. */
public final class Capabilities {

    /** True when the system does not allow this app to set the wallpaper. */
    public static boolean isWallpaperRestricted() {
        // MivorioApplication.onCreate must have run first, since getInstance returns null before
        // it.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance().getApplicationContext());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    /** Opens the URL in another app; throws ActivityNotFoundException when none takes it. */
    public static void openExternalUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The intent for an sms: or smsto: link. */
    public static Intent createIntent(Uri uri, String scheme) {
        // Only smsto sends; sms or any other scheme views.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the screen of this package that an internal link names, e.g. mivorio:Gallery67153.
     * False when the link names no screen.
     */
    public static boolean openUri(Activity activity, Uri uri) {
        String name = uri.getSchemeSpecificPart().replaceFirst("^/+", "");
        try {
            // Loads and initializes the named class, which must sit directly in the package named
            // by getPackageName.
            Class<?> cls = Class.forName(activity.getPackageName() + "." + name);
            if (!Activity.class.isAssignableFrom(cls)) {
                return false;
            }
            Navigator.navigate(activity, new Intent(activity, cls));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ActivityNotFoundException e) {
            // An activity class that is not in the manifest ends up here.
            return false;
        }
    }
}
