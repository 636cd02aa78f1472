/*
 * Writes a fixed model string into a DeviceInfo and reports whether the stored value changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ModelSetter extends DeviceProperty.Setter {

    public final String model;

    public ModelSetter(DeviceProperty property, String name, String model) {
        property.super(name);
        this.model = model;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // model must be non-null because equals is called on it; a null stored model counts as
        // different.
        if (!model.equals(deviceInfo.model)) {
            deviceInfo.model = model;
            return true;
        } else {
            return false;
        }
    }
}
