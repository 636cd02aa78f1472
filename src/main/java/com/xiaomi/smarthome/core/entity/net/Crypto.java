/*
 * Lists the transport encryption modes and lets a mode cross a Parcel as its ordinal number, so
 * the order of the constants is the wire format.
 */
package com.xiaomi.smarthome.core.entity.net;

import android.os.Parcel;
import android.os.Parcelable;

public enum Crypto implements Parcelable {
    NONE,
    AES,
    RC4,
    HTTPS;


    public static final Creator<Crypto> CREATOR = new Creator<Crypto>() {

        @Override
        public Crypto createFromParcel(Parcel source) {
            int crypto = source.readInt();
            // The int read is used as an index into values(), so a sender and receiver must
            // declare the constants in the same order for a mode to come back unchanged.
            return Crypto.values()[crypto];
        }

        @Override
        public Crypto[] newArray(int size) {
            return new Crypto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The ordinal is written, not the name, so AES travels as 1 and HTTPS as 3.
        out.writeInt(ordinal());
    }


}
