/*
 * Holds only the State enum, whose sole value is Paused.
 */
package com.mivorio.dev518376.app500149;

/** The audio service's playback. */
public final class AudioPlayback {

    /** The states the audio service broadcasts. */
    public enum State {
        Paused
    }
}
