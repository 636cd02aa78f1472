/*
 * An Action2 whose constructor binds to a freshly created DeviceProperty and passes null.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.model;

public class BaseAction extends DeviceProperty.Action2 {

    protected BaseAction() {
        new DeviceProperty().super(null);
    }
}
