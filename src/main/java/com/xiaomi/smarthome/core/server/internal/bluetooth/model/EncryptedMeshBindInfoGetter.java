/*
 * Returns the device's encryptedMeshBindInfo string as stored; the DeviceProperty passed to the
 * constructor is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class EncryptedMeshBindInfoGetter implements DeviceProperty.Getter {

    public EncryptedMeshBindInfoGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.encryptedMeshBindInfo;
    }

}
