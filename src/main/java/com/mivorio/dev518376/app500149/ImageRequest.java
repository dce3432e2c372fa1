/*
 * Pairs a view with the tag that BitmapCache compares to the view's current tag before it sets a
 * decoded photo.
 */
package com.mivorio.dev518376.app500149;

import android.widget.ImageView;

/** The view waiting for an image, and the tag that names the image it waits for. */
public final class ImageRequest {
    final ImageView imageView;
    final String tag;

    public ImageRequest(ImageView imageView, String tag) {
        this.imageView = imageView;
        this.tag = tag;
    }
}
