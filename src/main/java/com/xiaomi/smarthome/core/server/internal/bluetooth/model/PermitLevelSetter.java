/*
 * Writes a fixed permitLevel value into a DeviceInfo and reports whether the stored value actually
 * changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class PermitLevelSetter extends DeviceProperty.Setter {

    public final int permitLevel;

    public PermitLevelSetter(DeviceProperty property, String name, int permitLevel) {
        property.super(name);
        this.permitLevel = permitLevel;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // Stored 3 with a new value of 5 writes and returns true; applying the same setter again
        // finds 5 and returns false.
        if (permitLevel != deviceInfo.permitLevel) {
            deviceInfo.permitLevel = permitLevel;
            return true;
        } else {
            return false;
        }
    }
}
