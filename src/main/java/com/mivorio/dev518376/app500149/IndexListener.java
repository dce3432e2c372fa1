/*
 * A single callback that takes the picked photo's position.
 */
package com.mivorio.dev518376.app500149;

/** Told the index of the photo the user picked. */
public interface IndexListener {

    void onIndexChanged(int position);
}
