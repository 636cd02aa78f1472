/*
 * Returns the device's desc string as stored; the DeviceProperty passed to the constructor is
 * ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class DescGetter implements DeviceProperty.Getter {

    public DescGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.desc;
    }

}
