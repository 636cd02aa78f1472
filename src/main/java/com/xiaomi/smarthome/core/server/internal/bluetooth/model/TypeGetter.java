/*
 * Returns the device's type int, boxed as an Integer; the property argument is unused.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class TypeGetter implements DeviceProperty.Getter {

    public TypeGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.type;
    }

}
