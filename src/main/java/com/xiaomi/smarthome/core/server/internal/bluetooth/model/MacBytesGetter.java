/*
 * Decodes a device's keyHex string into a byte array, returning ByteUtils.EMPTY_BYTES instead of
 * decoding when keyHex is null or empty.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

import android.text.TextUtils;

import com.xiaomi.smarthome.library.common.util.ByteUtils;

public class MacBytesGetter implements DeviceProperty.Getter<byte[]> {

    public MacBytesGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        final String hex = deviceInfo.keyHex;
        return TextUtils.isEmpty(hex) ? ByteUtils.EMPTY_BYTES : ByteUtils.fromHex(hex);
    }

}
