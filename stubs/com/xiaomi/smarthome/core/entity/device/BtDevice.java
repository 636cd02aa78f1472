// Stand-in for the Xiaomi SDK's Bluetooth device entity: a Device found by a BLE scan, with its
// mac, RSSI, scan record and MiOT advertising packet.
package com.xiaomi.smarthome.core.entity.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;

import java.util.Arrays;

public class BtDevice extends Device {
    public int rssi;
    public byte[] scanRecord;
    public int deviceType;
    public MiotBleAdvPacket packet;

    public BtDevice(String mac) {
        this.mac = mac;
        this.did = mac;
    }

    public BtDevice(BluetoothSearchResult result) {
        this(result.getAddress());
        this.name = result.getName();
        this.rssi = result.getRssi();
        this.scanRecord = result.getScanRecord();
        this.deviceType = result.getType();
    }

    public BtDevice(Device device) {
        this(device.getMac());
        cloneFrom(device);
    }

    public BtDevice(Parcel in) {
        super(in);
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        deviceType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeInt(deviceType);
    }

    public static final Parcelable.Creator<BtDevice> CREATOR = new Parcelable.Creator<BtDevice>() {
        @Override
        public BtDevice createFromParcel(Parcel source) {
            return new BtDevice(source);
        }

        @Override
        public BtDevice[] newArray(int size) {
            return new BtDevice[size];
        }
    };

    private void cloneFrom(Device device) {
        this.name = device.getName();
        this.did = device.getDid();
        this.model = device.getModel();
        if (device instanceof BtDevice) cloneFrom((BtDevice) device);
    }

    public void cloneFrom(BtDevice btDevice) {
        setName(btDevice.getName());
        setDid(btDevice.getDid());
        setRssi(btDevice.getRssi());
        setScanRecord(btDevice.getScanRecord());
        setDeviceType(btDevice.getDeviceType());
        setModel(btDevice.getModel());
        setPacket(btDevice.getPacket());
    }

    public int getRssi() { return rssi; }
    public void setRssi(int rssi) { this.rssi = rssi; }
    public byte[] getScanRecord() { return scanRecord; }
    public void setScanRecord(byte[] scanRecord) { this.scanRecord = scanRecord; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public MiotBleAdvPacket getPacket() { return packet; }
    public void setPacket(MiotBleAdvPacket packet) { this.packet = packet; }

    public boolean isLocalBoundDevice() {
        return false;
    }

    public boolean shouldLocalRemoved() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BtDevice)) return false;
        return mac != null && mac.equalsIgnoreCase(((BtDevice) obj).mac);
    }

    @Override
    public int hashCode() {
        return mac == null ? 0 : mac.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return "BtDevice{mac=" + mac + ", model=" + model + ", rssi=" + rssi + ", record=" + Arrays.toString(scanRecord) + "}";
    }
}
