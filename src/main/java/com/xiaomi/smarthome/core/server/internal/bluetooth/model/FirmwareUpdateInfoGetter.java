/*
 * Reads the firmware update info string kept in a device's extras under a fixed key, or an empty
 * string when it is absent.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class FirmwareUpdateInfoGetter implements DeviceProperty.Getter {

    public FirmwareUpdateInfoGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.extras.optString("ble.firmware.update.info", "");
    }

}
