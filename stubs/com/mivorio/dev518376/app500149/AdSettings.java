/*
 * Stand-in for the ad network's settings: the placements the app asks ads for.
 */
package com.mivorio.dev518376.app500149;

public final class AdSettings {

    public enum Placement {
        CONTENT
    }
}
