/*
 * Stores a fixed string under a chosen key in a device's extras JSON object and reports whether
 * the stored text changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import org.json.JSONException;

import com.xiaomi.smarthome.core.server.ServerLog;

public class ExtraStringSetter extends DeviceProperty.Setter {

    public final String value;
    public final String key;

    public ExtraStringSetter(DeviceProperty property, String name, String value, String key) {
        property.super(name);
        this.value = value;
        this.key = key;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // An absent key reads as "", so setting "" on a missing key returns false and adds
        // nothing; value must be non-null.
        if (!value.equals(deviceInfo.extras.optString(key, ""))) {
            try {
                deviceInfo.extras.put(key, value);
            } catch (JSONException e) {
                ServerLog.log(ServerLog.formatThrowable(e));
            }
            return true;
        } else {
            return false;
        }
    }

}
