/*
 * Parcelable record of one scanned device: the device, its signal strength, the raw scan record
 * bytes, a type int and a display name. It travels inside Message Bundles under the key "device"
 * between the search handlers, and DeviceSearchHandler fills in the name after the scan.
 */
package com.xiaomi.smarthome.library.bluetooth.search;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothSearchResult implements Parcelable {

    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    public int type;
    public String name;

    public BluetoothSearchResult() {
    }
    public BluetoothSearchResult(BluetoothDevice device) {
        this.device = device;
    }
    /**
     * Leaves type at 0 and name null; DeviceSearchHandler sets the name later.
     */
    public BluetoothSearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other misaligns every later field.
     */
    public BluetoothSearchResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        type = in.readInt();
        name = in.readString();
    }

    /**
     * Returns "" when device is null, so toString still works without a device.
     */
    public String getAddress() {
        if (device != null) {
            return device.getAddress();
        }
        return "";
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("name").append(" = ").append(name);
        builder.append(", ").append("mac").append(" = ").append(getAddress());
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, 0);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeInt(type);
        dest.writeString(name);
    }

    public static final Creator<BluetoothSearchResult> CREATOR = new Creator<BluetoothSearchResult>() {
        @Override
        public BluetoothSearchResult createFromParcel(Parcel in) {
            return new BluetoothSearchResult(in);
        }

        @Override
        public BluetoothSearchResult[] newArray(int size) {
            return new BluetoothSearchResult[size];
        }
    };
}
