/*
 * Extends BtDevice with a Bluetooth device record that can be built from a MAC, a search result, a
 * Device or a Parcel. Parceling and equality are left to BtDevice, and hashing uses the MAC. The
 * extra checks read the advertisement packet and BleSpecStore to tell whether the device is
 * bonding or should be removed locally.
 */
package com.xiaomi.tools.bleconnector;

import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.smarthome.core.entity.device.BtDevice;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.LocalBoundModels;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;

public class BleDeviceInfo extends BtDevice {

    public BleDeviceInfo(String mac) {
        super(mac);
    }

    @Override
    public void cloneFrom(BtDevice btDevice) {
        setName(btDevice.getName());
        setDid(btDevice.getDid());
        setRssi(btDevice.getRssi());
        setScanRecord(btDevice.getScanRecord());
        setDeviceType(btDevice.getDeviceType());
    }

    @Override
    public int getDeviceType() {
        return super.getDeviceType();
    }

    @Override
    public MiotBleAdvPacket getPacket() {
        return packet;
    }

    @Override
    public byte[] getScanRecord() {
        return super.getScanRecord();
    }

    @Override
    public int hashCode() {
        return getMac().hashCode();
    }

    /**
     * False whenever the packet or its frame control is missing; true only when the frame
     * control's bonding flag is set.
     */
    public boolean isBonding() {
        if (getPacket() != null) {
            MiotBleAdvPacket.FrameControl frameControl = getPacket().frameControl;
            if (frameControl != null && frameControl.bonding) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLocalBoundDevice() {
        return LocalBoundModels.isLocalBound(getModel());
    }

    @Override
    public boolean isSameDevice(Device device) {
        return equals(device);
    }

    @Override
    public void setDeviceType(int deviceType) {
        super.setDeviceType(deviceType);
    }

    @Override
    public void setPacket(MiotBleAdvPacket miotBleAdvPacket) {
        this.packet = miotBleAdvPacket;
    }

    @Override
    public boolean shouldLocalRemoved() {
        if (getMac().equals(getDid()) || BleSpecStore.getSpecType(getMac()) != 2) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "BtDevice{name=" + getName()
                + ", mac=" + getMac()
                + ", model=" + getModel()
                + ", did=" + getDid() + ", prop="
                + getPropInfo() + "}";
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Typed as a BtDevice creator but builds BleDeviceInfo through the Parcel constructor, so it
     * reads exactly what BtDevice.writeToParcel wrote.
     */
    public static final Parcelable.Creator<BtDevice> CREATOR = new Parcelable.Creator<BtDevice>() {
        @Override
        public BtDevice createFromParcel(Parcel source) {
            return new BleDeviceInfo(source);
        }

        @Override
        public BtDevice[] newArray(int size) {
            return new BleDeviceInfo[size];
        }
    };

    public BleDeviceInfo(BluetoothSearchResult searchResult) {
        super(searchResult);
    }

    public BleDeviceInfo(Device device) {
        super(device);
    }


    public BleDeviceInfo(Parcel source) {
        super(source);
    }
}
