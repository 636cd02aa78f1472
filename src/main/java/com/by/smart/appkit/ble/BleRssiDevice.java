/*
 * Extends the BLE library's device with a signal strength, the time that strength last changed,
 * and a scan record. Equality uses name and address, while the hash uses the name alone, which
 * stays consistent because equal devices always share a name. Natural ordering sorts the strongest
 * signal first.
 */
package com.by.smart.appkit.ble;

import androidx.annotation.NonNull;

import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.ScanRecord;

import java.util.Objects;

public class BleRssiDevice extends BleDevice implements Comparable<BleRssiDevice>{
    private int rssi;
    private long rssiUpdateTime;//rssi最近的变化时间
    private ScanRecord scanRecord;

    public BleRssiDevice(String deviceName, String bleAddress) {
        super(deviceName, bleAddress);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BleRssiDevice device = (BleRssiDevice) obj;
        // Names are compared null-tolerantly, but `getBleAddress()` on this instance is
        // dereferenced directly.
        return Objects.equals(getBleName(), device.getBleName()) && getBleAddress().equals(device.getBleAddress());
    }

    public int getRssi() {
        return rssi;
    }

    public long getRssiUpdateTime() {
        return rssiUpdateTime;
    }


    @Override
    public ScanRecord getScanRecord() {
        return scanRecord;
    }


    @Override
    public int hashCode() {
        // Hashing only the name is allowed because `equals` also requires equal names. Devices
        // with the same name but different addresses just share a bucket.
        return Objects.hashCode(getBleName());
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setRssiUpdateTime(long rssiUpdateTime) {
        this.rssiUpdateTime = rssiUpdateTime;
    }

    @Override
    public void setScanRecord(ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Override
    public int compareTo(@NonNull BleRssiDevice device) {
        // Sorts in descending RSSI order. For example, with this at -80 and the other at -50 the
        // result is -50-(-80)=30, which is positive, so this device sorts after the stronger one.
        return device.getRssi()-getRssi();
    }
}
