/*
 * Immutable string pair that can be passed between processes as a Parcelable; BleNetRequest
 * carries lists of these as its query parameters. The key is written before the value, and the
 * Parcel constructor reads them back in that same order.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.blecore;

import android.os.Parcel;
import android.os.Parcelable;

public class BleKeyValuePair implements Parcelable {
    public final String key;
    public final String value;

    public BleKeyValuePair(final String key, final String value) {
        // Only the key is required; a null value is allowed and is written to the Parcel as a null
        // string.
        if (key == null) {
            throw new IllegalArgumentException("Key may not be null");
        }
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return this.key + ":" + this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<BleKeyValuePair> CREATOR =
            new Parcelable.Creator<BleKeyValuePair>() {
                public BleKeyValuePair createFromParcel(Parcel in) {
                    return new BleKeyValuePair(in);
                }

                public BleKeyValuePair[] newArray(int size) {
                    return new BleKeyValuePair[size];
                }
            };

    /**
     * Reads fields in writeToParcel order; changing the order on only one side would swap key and
     * value.
     */
    public BleKeyValuePair(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }
}
