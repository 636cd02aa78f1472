/*
 * MiioDevice subclass that keeps the parent's parcel layout unchanged; its only own behaviour is
 * that setShared records sharing as bit 0x04 of the permit level.
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

public class MiTVDevice extends MiioDevice {

    public MiTVDevice(){}

    public static final Parcelable.Creator<MiTVDevice> CREATOR = new Parcelable.Creator<MiTVDevice>() {
        @Override
        public MiTVDevice createFromParcel(Parcel source) {
            return new MiTVDevice(source);
        }

        @Override
        public MiTVDevice[] newArray(int size) {
            return new MiTVDevice[size];
        }
    };

    public MiTVDevice(Parcel in) {
        super(in);
    }

    @Override
    public void setShared(boolean shared) {
        if (shared) {
            // For example, permit level 0x01 becomes 0x05 when shared, and clearing with & ~0x04
            // turns 0x05 back into 0x01 while other bits stay untouched.
            setPermitLevel(getPermitLevel() | 0x04);
        } else {
            setPermitLevel(getPermitLevel() & ~0x04);
        }
    }

}
