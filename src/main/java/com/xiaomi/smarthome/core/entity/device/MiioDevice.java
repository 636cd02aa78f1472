/*
 * Device subclass that appends one shared flag to the parent's parcel data. Both the constructor
 * and writeToParcel call the superclass first, so the flag always follows Device's fields, and
 * subclasses inherit this layout.
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.device.Device;

public class MiioDevice extends Device {

    public boolean shared = false;

    public MiioDevice(){}

    public MiioDevice(Parcel in) {
        super(in);
        // Only 1 on the wire reads as true; any other value reads as false.
        shared = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(shared ? 1 : 0);
    }

    public static final Parcelable.Creator<MiioDevice> CREATOR = new Parcelable.Creator<MiioDevice>() {
        @Override
        public MiioDevice createFromParcel(Parcel source) {
            return new MiioDevice(source);
        }

        @Override
        public MiioDevice[] newArray(int size) {
            return new MiioDevice[size];
        }
    };
}
