/*
 * MiioDevice subclass with no fields of its own. Its Parcel constructor defers entirely to
 * MiioDevice, and its CREATOR lets a parcel be rebuilt as a RouterDevice rather than as the parent
 * type.
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

public class RouterDevice extends MiioDevice {

    public RouterDevice(){}

    public static final Parcelable.Creator<RouterDevice> CREATOR = new Parcelable.Creator<RouterDevice>() {
        @Override
        public RouterDevice createFromParcel(Parcel source) {
            return new RouterDevice(source);
        }

        @Override
        public RouterDevice[] newArray(int size) {
            return new RouterDevice[size];
        }
    };

    public RouterDevice(Parcel in) {
        super(in);
    }

}
