/*
 * Returns the device's permitLevel int, boxed as an Integer; the property argument is unused.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class PermitLevelGetter implements DeviceProperty.Getter {

    public PermitLevelGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.permitLevel;
    }
}
