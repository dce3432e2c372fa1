/*
 * Two pass-through Uri helpers.
 */
package com.mivorio.dev518376.app500149;

import android.net.Uri;

/** The Uris that the web screen's intents carry. */
public final class IntentFactory {

    /** The Uri the intent carries, built from the given one; the number is not used. */
    public static Uri buildUri(Uri uri, int flags) {
        // Returns a new Uri equal to the one given.
        return uri.buildUpon().build();
    }

    /** The Uri handed to an outside browser. */
    public static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
