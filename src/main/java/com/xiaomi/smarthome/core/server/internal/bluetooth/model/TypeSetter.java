/*
 * Writes a fixed type value into a DeviceInfo and reports whether the stored value changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class TypeSetter extends DeviceProperty.Setter {

    public final int type;

    public TypeSetter(DeviceProperty property, String name, int type) {
        property.super(name);
        this.type = type;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // An equal stored value is left untouched and false is returned, so repeated applies
        // report no change.
        if (type != deviceInfo.type) {
            deviceInfo.type = type;
            return true;
        } else {
            return false;
        }
    }
}
