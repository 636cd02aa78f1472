/*
 * Writes a fixed desc string into a DeviceInfo and reports whether the stored text changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class DescSetter extends DeviceProperty.Setter {

    public final String desc;

    public DescSetter(DeviceProperty property, String name, String desc) {
        property.super(name);
        this.desc = desc;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // desc must be non-null because equals is called on it; a null stored desc counts as
        // different and is replaced.
        if (!desc.equals(deviceInfo.desc)) {
            deviceInfo.desc = desc;
            return true;
        } else {
            return false;
        }
    }
}
