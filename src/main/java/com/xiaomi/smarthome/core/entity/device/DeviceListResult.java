/*
 * Parcelable envelope for a list of Device objects. writeToParcel stores the list with writeList,
 * and the Parcel constructor appends the entries into the already-created list, so each element
 * must be writable by Parcel, for example as a Parcelable.
 */
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.device.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceListResult implements Parcelable {
    /**
     * Initialised at declaration so the Parcel constructor has a list to fill and a fresh instance
     * never holds null.
     */
    public List<Device> devices = new ArrayList<>();

    public DeviceListResult() {
    }

    /**
     * Fills the initial empty list with entries read back through their own class. It mirrors
     * the single list written below.
     */
    public DeviceListResult(Parcel in) {
        in.readList(devices, Device.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.devices);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceListResult> CREATOR = new Creator<DeviceListResult>() {
        @Override
        public DeviceListResult createFromParcel(Parcel source) {
            return new DeviceListResult(source);
        }

        @Override
        public DeviceListResult[] newArray(int size) {
            return new DeviceListResult[size];
        }
    };
}
