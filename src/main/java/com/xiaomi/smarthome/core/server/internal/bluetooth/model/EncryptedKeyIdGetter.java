/*
 * Returns the device's encryptedKeyId string as stored; the DeviceProperty passed to the
 * constructor is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class EncryptedKeyIdGetter implements DeviceProperty.Getter {

    public EncryptedKeyIdGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.encryptedKeyId;
    }

}
