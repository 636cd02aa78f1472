/*
 * Writes a fixed showPincode flag into a DeviceInfo and reports whether the stored flag changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ShowPincodeSetter extends DeviceProperty.Setter {

    public final boolean showPincode;

    public ShowPincodeSetter(DeviceProperty property, String name, boolean showPincode) {
        property.super(name);
        this.showPincode = showPincode;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // Stored false with a new value of true writes and returns true; applying the same setter
        // again finds true and returns false.
        if (showPincode != deviceInfo.showPincode) {
            deviceInfo.showPincode = showPincode;
            return true;
        } else {
            return false;
        }
    }
}
