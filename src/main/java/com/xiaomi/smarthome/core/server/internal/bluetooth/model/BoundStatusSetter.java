/*
 * Writes a fixed boundStatus value into a DeviceInfo and reports whether the stored value actually
 * changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class BoundStatusSetter extends DeviceProperty.Setter {

    public final int boundStatus;

    public BoundStatusSetter(DeviceProperty property, String name, int boundStatus) {
        property.super(name);
        this.boundStatus = boundStatus;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // Stored 0 with a new value of 1 writes and returns true; applying the same setter again
        // finds 1 and returns false.
        if (boundStatus != deviceInfo.boundStatus) {
            deviceInfo.boundStatus = boundStatus;
            return true;
        } else {
            return false;
        }
    }
}
