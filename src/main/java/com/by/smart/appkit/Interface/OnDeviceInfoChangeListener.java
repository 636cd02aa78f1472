/*
 * Listener for device changes; each method gets the affected DeviceItemBean plus a property
 * object, an info string or a command string.
 */
package com.by.smart.appkit.Interface;

import com.by.smart.appkit.info.entities.DeviceItemBean;

public interface OnDeviceInfoChangeListener {
    void onDeviceCommonPropChanged(DeviceItemBean deviceItemBean, Object prop);

    void onDeviceInfoChanged(DeviceItemBean deviceItemBean, String deviceInfo);

    void onActionCommand(DeviceItemBean deviceItemBean, String command);
}
