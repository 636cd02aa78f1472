/*
 * Returns the device's name string as stored; the DeviceProperty passed to the constructor is
 * ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class NameGetter implements DeviceProperty.Getter {

    public NameGetter(DeviceProperty property) {
    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.name;
    }
}
