/*
 * Sets or clears the firmware update info string kept in a device's extras and reports whether
 * anything changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import org.json.JSONException;

import com.xiaomi.smarthome.core.server.ServerLog;

public class FirmwareUpdateInfoSetter extends DeviceProperty.Setter {

    /**
     * The same key that FirmwareUpdateInfoGetter reads, so both stay in step.
     */
    private static final String KEY = "ble.firmware.update.info";

    public final String firmwareUpdateInfo;

    public FirmwareUpdateInfoSetter(DeviceProperty property, String name, String firmwareUpdateInfo) {
        property.super(name);
        this.firmwareUpdateInfo = firmwareUpdateInfo;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // A null value removes the key and always reports a change, even when no value was stored
        // before.
        if (firmwareUpdateInfo == null) {
            deviceInfo.extras.remove(KEY);
            return true;
        }
        // An absent key reads as "", so setting "" with nothing stored returns false and stores
        // nothing.
        if (!firmwareUpdateInfo.equals(deviceInfo.extras.optString(KEY, ""))) {
            try {
                deviceInfo.extras.put(KEY, firmwareUpdateInfo);
            } catch (JSONException e) {
                ServerLog.log(ServerLog.formatThrowable(e));
            }
            return true;
        } else {
            return false;
        }
    }

}
