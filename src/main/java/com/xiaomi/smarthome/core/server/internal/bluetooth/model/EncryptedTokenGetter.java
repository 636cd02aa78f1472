/*
 * Returns the device's encryptedToken string as stored; the DeviceProperty passed to the
 * constructor is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class EncryptedTokenGetter implements DeviceProperty.Getter {

    public EncryptedTokenGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.encryptedToken;
    }

}
