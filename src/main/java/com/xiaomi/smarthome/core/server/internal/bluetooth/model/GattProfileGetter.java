/*
 * Returns the device's BleGattProfile reference as stored; the DeviceProperty passed to the
 * constructor is ignored.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class GattProfileGetter implements DeviceProperty.Getter {
    
    public GattProfileGetter(DeviceProperty property) {
        
    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.gattProfile;
    }

}
