/*
 * Returns the device's ownerId string as stored; the DeviceProperty passed to the constructor is
 * ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class OwnerIdGetter implements DeviceProperty.Getter {

    public OwnerIdGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.ownerId;
    }
}
