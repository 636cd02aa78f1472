/*
 * Returns the device's boundStatus int, boxed as an Integer by the Object return type; the
 * property argument is unused.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class BoundStatusGetter implements DeviceProperty.Getter {
    
    public BoundStatusGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.boundStatus;
    }

}
