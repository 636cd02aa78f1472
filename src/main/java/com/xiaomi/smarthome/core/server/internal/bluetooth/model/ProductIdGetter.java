/*
 * Returns the device's productId int, boxed as an Integer; the property argument is unused.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class ProductIdGetter implements DeviceProperty.Getter {

    public ProductIdGetter(DeviceProperty property) {

    }

    @Override
    public Object get(DeviceInfo deviceInfo) {
        return deviceInfo.productId;
    }
}
