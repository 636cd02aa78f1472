/*
 * Writes a fixed did string into a DeviceInfo and reports whether the stored value changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class DidSetter extends DeviceProperty.Setter {

    public final String did;

    public DidSetter(DeviceProperty property, String name, String did) {
        property.super(name);
        this.did = did;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // did must be non-null because equals is called on it; a null stored did counts as
        // different.
        if (!did.equals(deviceInfo.did)) {
            deviceInfo.did = did;
            return true;
        } else {
            return false;
        }
    }
}
