/*
 * A Parcelable that carries no data: writeToParcel writes nothing and createFromParcel reads
 * nothing, so every item read back from a broadcast is a new, empty one.
 */
package com.mivorio.dev518376.app500149;

import android.os.Parcel;
import android.os.Parcelable;

/** The item the audio service plays, carried in its broadcasts. */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
