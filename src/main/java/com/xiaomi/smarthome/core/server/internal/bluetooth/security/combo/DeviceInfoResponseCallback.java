/*
 * Handles the result of writing the device info request. On success it restarts a 15-second
 * delayed message 4102 on the connector's handler; any failure ends the connect with -28.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteResponse;

public class DeviceInfoResponseCallback implements BleWriteResponse<Void> {
    public final BleComboConnector connector;

    public DeviceInfoResponseCallback(BleComboConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onResponse(int code, Void data) {
        ServerLog.d("BleComboStandardAuthConnector requestDeviceInfo onResponse: " + ServerLog.codeToString(code));
        if (code == 0) {
            // Removing first leaves only one pending 4102, so the 15000 ms window restarts from
            // this response.
            this.connector.handler.removeMessages(4102);
            this.connector.handler.sendEmptyMessageDelayed(4102, 15000);
            return;
        }
        this.connector.dispatchResult(-28);
    }
}
