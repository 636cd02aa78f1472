/*
 * Returns the device's lockShareKeyId string as stored; the DeviceProperty passed to the
 * constructor is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class LockShareKeyIdGetter implements DeviceProperty.Getter {

    public LockShareKeyIdGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.lockShareKeyId;
    }
}
