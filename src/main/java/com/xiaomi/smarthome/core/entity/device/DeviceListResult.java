package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.device.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable list of devices, with each entry written by its own writeToParcel.
 */
public class DeviceListResult implements Parcelable {
    public List<Device> devices = new ArrayList<>();

    public DeviceListResult() {
    }

    /**
     * Replaces the initial empty list with the one read back through Device.CREATOR. It mirrors
     * the single typed list written below.
     */
    public DeviceListResult(Parcel in) {
        devices = in.createTypedArrayList(Device.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.devices);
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
