/*
 * Writes a fixed productId value into a DeviceInfo and reports whether the stored value actually
 * changed.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ProductIdSetter extends DeviceProperty.Setter {

    public final int productId;

    public ProductIdSetter(DeviceProperty property, String name, int productId) {
        property.super(name);
        this.productId = productId;
    }

    @Override
    public boolean set(DeviceInfo deviceInfo) {
        // Stored 0 with a new value of 42 writes and returns true; applying the same setter again
        // finds 42 and returns false.
        if (productId != deviceInfo.productId) {
            deviceInfo.productId = productId;
            return true;
        } else {
            return false;
        }
    }
}
