/*
 * Parcelable snapshot of one Bluetooth scan hit. The BluetoothSearchResult constructor copies the
 * device, rssi, raw scan record, type and name. writeToParcel emits these five values in a fixed
 * order, and the Parcel constructor reads them back in that same order, so a new field must be
 * added to both at the same position.
 */
package com.xiaomi.smarthome.core.entity.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;

public class SearchResult implements Parcelable {

    public BluetoothDevice device;

    public int rssi;

    public byte[] scanRecord;

    public int deviceType;

    public String name;

    public SearchResult() {
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("name = ").append(name);
        // device must be set before toString is called, since its address is read directly.
        stringBuilder.append(", mac = ").append(device.getAddress());

        return stringBuilder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, 0);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeInt(deviceType);
        dest.writeString(name);
    }

    public SearchResult(BluetoothSearchResult searchResult) {
        this.device = searchResult.getDevice();
        this.rssi = searchResult.getRssi();
        this.scanRecord = searchResult.getScanRecord();
        this.deviceType = searchResult.getType();
        this.name = searchResult.getName();
    }

    public SearchResult(Parcel in) {
        // The BluetoothDevice class loader is passed so Parcel can locate the device's CREATOR
        // when rebuilding it.
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        // createByteArray returns null when a null array was written, so scanRecord can still be
        // null after transport.
        scanRecord = in.createByteArray();
        deviceType = in.readInt();
        name = in.readString();
    }
}
