/*
 * A ViewPager that also holds the saved state of the current page for the viewer.
 */
package com.mivorio.dev518376.app500149;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The photo viewer's pager. */
public class PhotoViewPager extends ViewPager {
    /** State of the page being shown; the viewer clears it when another page is selected. */
    Parcelable pageState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * The attribute constructor lets layouts inflate this pager from XML.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
