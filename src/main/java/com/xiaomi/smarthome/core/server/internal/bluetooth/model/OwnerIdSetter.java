/*
 * Writes a fixed ownerId string into a DeviceInfo and reports whether the stored value changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class OwnerIdSetter extends DeviceProperty.Setter {

    public final String ownerId;

    public OwnerIdSetter(DeviceProperty property, String name, String ownerId) {
        property.super(name);
        this.ownerId = ownerId;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // ownerId must be non-null because equals is called on it; a null stored ownerId counts as
        // different and is replaced.
        if (!ownerId.equals(deviceInfo.ownerId)) {
            deviceInfo.ownerId = ownerId;
            return true;
        } else {
            return false;
        }
    }
}
