/*
 * Stores key bytes as a hex string in a device's keyHex field and reports whether the stored text
 * changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import com.xiaomi.smarthome.library.common.util.ByteUtils;

public class KeyHexSetter extends DeviceProperty.Setter {
    public final byte[] keyBytes;

    public KeyHexSetter(DeviceProperty property, String name, byte[] keyBytes) {
        property.super(name);
        this.keyBytes = keyBytes;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        final String keyHex = ByteUtils.toHex(keyBytes);
        // The comparison ignores case, so a stored "AB01" and a new "ab01" count as equal and the
        // old text is kept.
        if (!keyHex.equalsIgnoreCase(deviceInfo.keyHex)) {
            deviceInfo.keyHex = keyHex;
            return true;
        } else {
            return false;
        }
    }
}
