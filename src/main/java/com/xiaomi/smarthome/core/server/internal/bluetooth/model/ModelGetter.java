/*
 * Returns the device's model string as stored; the DeviceProperty passed to the constructor is
 * ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ModelGetter implements DeviceProperty.Getter {

    public ModelGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.model;
    }

}
