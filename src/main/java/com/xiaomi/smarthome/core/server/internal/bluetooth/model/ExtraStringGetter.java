/*
 * Reads the string stored under a caller-chosen key in a device's extras, yielding an empty string
 * when the key is absent.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ExtraStringGetter implements DeviceProperty.Getter {

    public final String key;

    public ExtraStringGetter(DeviceProperty property, String key) {
        this.key = key;
    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.extras.optString(key, "");
    }

}
