/*
 * Returns the device's connectType int, boxed as an Integer by the Object return type; the
 * property argument is unused.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ConnectTypeGetter implements DeviceProperty.Getter {

    public ConnectTypeGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.connectType;
    }

}
