/*
 * Writes a fixed mac string into a DeviceInfo and reports whether the stored value changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class MacSetter extends DeviceProperty.Setter {
    public final String mac;

    public MacSetter(DeviceProperty property, String name, String mac) {
        property.super(name);
        this.mac = mac;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // mac must be non-null because equals is called on it; a null stored mac counts as
        // different.
        if (!mac.equals(deviceInfo.mac)) {
            deviceInfo.mac = mac;
            return true;
        } else {
            return false;
        }
    }
}
