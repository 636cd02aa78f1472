/*
 * Returns the device's accessToken field as stored; the DeviceProperty passed to the constructor
 * is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class AccessTokenGetter implements DeviceProperty.Getter {

    public AccessTokenGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.accessToken;
    }
}
