/*
 * Two-value enum sent through a Parcel as its ordinal: writeToParcel writes the position, and
 * CREATOR uses that number to index values().
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

public enum ScanType implements Parcelable {

    ALL,
    BLUETOOTH;


    public static final Creator<ScanType> CREATOR = new Creator<ScanType>() {
        @Override
        public ScanType createFromParcel(Parcel source) {
            return ScanType.values()[source.readInt()];
        }

        @Override
        public ScanType[] newArray(int size) {
            return new ScanType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reordering or inserting constants shifts the ordinals, so both ends must share the same
        // declaration order; an out-of-range number makes createFromParcel throw
        // ArrayIndexOutOfBoundsException.
        dest.writeInt(ordinal());
    }
}
