/*
 * Holds an immutable string pair that is built only from a Parcel and written back to one with the
 * same two strings in the same order.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances can be created only by unparcelling, since the single constructor takes a Parcel.
 */
public class KeyValuePair implements Parcelable {
    public final String key;

    public final String value;

    public KeyValuePair(Parcel source) {
        // The key is read before the value, matching the order writeToParcel writes them.
        key = source.readString();
        value = source.readString();
    }

    @Override
    public String toString() {
        // A null key or value appears as the text null in the output.
        return key + ":" + value;
    }

    public static final Creator<KeyValuePair> CREATOR = new Creator<KeyValuePair>() {

        @Override
        public KeyValuePair createFromParcel(Parcel source) {
            return new KeyValuePair(source);
        }

        @Override
        public KeyValuePair[] newArray(int size) {
            return new KeyValuePair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
