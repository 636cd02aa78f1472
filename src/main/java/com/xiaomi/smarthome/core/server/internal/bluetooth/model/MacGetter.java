/*
 * Returns the device's mac string as stored; the DeviceProperty passed to the constructor is
 * ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class MacGetter implements DeviceProperty.Getter {
    public MacGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.mac;
    }
}
