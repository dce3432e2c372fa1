/*
 * Static checks and rewrites on link Uris and URL strings.
 */
package com.mivorio.dev518376.app500149;

import android.net.Uri;

/** Tells links apart and prepares them for display and dialing. */
public final class UriUtils {

    /** Links to screens of this app use the scheme mivorio. */
    public static boolean isInternalLink(Uri uri) {
        // A Uri with no scheme gives null here, so it is not internal.
        return "mivorio".equals(uri.getScheme());
    }

    /** The link as a person reads it, with escapes decoded. */
    public static String getDisplayUrl(Uri uri) {
        // E.g. a%20b becomes a b.
        return Uri.decode(uri.toString());
    }

    /** A dialable tel: Uri of the number in the link, e.g. tel://555-0100 gives tel:555-0100. */
    public static Uri getTelUri(Uri uri) {
        return Uri.fromParts("tel", uri.getSchemeSpecificPart().replaceFirst("^//", ""), null);
    }

    /** Local pages stay in the WebView even when links open outside. */
    public static boolean shouldLoadInWebView(Uri uri) {
        // Compared case-sensitively, so FILE: does not match.
        return "file".equals(uri.getScheme()) || "about".equals(uri.getScheme());
    }

    /** The URL without its http or https prefix. */
    public static String formatUrl(String url) {
        return url.replaceFirst("^https?://", "");
    }
}
