/*
 * Returns the device's lockShareUserKey string as stored; the DeviceProperty passed to the
 * constructor is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class LockShareUserKeyGetter implements DeviceProperty.Getter {

    public LockShareUserKeyGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.lockShareUserKey;
    }

}
