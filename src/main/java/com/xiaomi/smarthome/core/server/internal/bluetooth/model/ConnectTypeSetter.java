/*
 * Writes a fixed connectType value into a DeviceInfo and reports whether the stored value actually
 * changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ConnectTypeSetter extends DeviceProperty.Setter {
    
    public final int connectType;

    public ConnectTypeSetter(DeviceProperty property, String name, int connectType) {
        property.super(name);
        this.connectType = connectType;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // Stored 2 with a new value of 2 leaves the field alone and returns false; any other
        // stored value is replaced and returns true.
        if (connectType != deviceInfo.connectType) {
            deviceInfo.connectType = connectType;
            return true;
        } else {
            return false;
        }
    }
}
