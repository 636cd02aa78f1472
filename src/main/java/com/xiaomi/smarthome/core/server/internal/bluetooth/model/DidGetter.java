/*
 * Returns the device's did string as stored; the DeviceProperty passed to the constructor is
 * ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class DidGetter implements DeviceProperty.Getter {

    public DidGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.did;
    }

}
