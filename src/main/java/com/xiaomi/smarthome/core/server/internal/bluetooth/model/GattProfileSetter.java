/*
 * Replaces the BleGattProfile held by a DeviceInfo with a fixed one.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import com.xiaomi.smarthome.library.bluetooth.connect.BleGattProfile;

public class GattProfileSetter extends DeviceProperty.Setter {

    public final BleGattProfile gattProfile;

    public GattProfileSetter(DeviceProperty property, String name, BleGattProfile gattProfile) {
        property.super(name);
        this.gattProfile = gattProfile;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // No comparison is made: the reference is replaced, null included, and a change is always
        // reported.
        deviceInfo.gattProfile = gattProfile;
        return true;
    }
}
