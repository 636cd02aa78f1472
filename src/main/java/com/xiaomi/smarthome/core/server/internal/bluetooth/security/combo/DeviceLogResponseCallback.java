/*
 * Handles the result of writing the device log request and passes that result on to the client's
 * IBleResponse.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteResponse;

public class DeviceLogResponseCallback implements BleWriteResponse<Void> {
    public final BleComboConnector connector;
    public final IBleResponse clientCallback;

    public DeviceLogResponseCallback(BleComboConnector connector, IBleResponse clientCallback) {
        this.connector = connector;
        this.clientCallback = clientCallback;
    }

    @Override
    public void onResponse(int code, Void data) {
        ServerLog.d("BleComboStandardAuthConnector requestDeviceLog onResponse: " + ServerLog.codeToString(code));
        // Message 4112 is posted 30000 ms later whatever the code is.
        this.connector.handler.sendEmptyMessageDelayed(4112, 30000);
        // On success the client callback is kept so that later results, such as 100 or -102 from
        // OtaKeyResponseCallback, reach it; on failure it is cleared.
        if (code == 0) {
            this.connector.deviceLogResponse = this.clientCallback;
        } else {
            this.connector.deviceLogResponse = null;
        }
        this.connector.sendDeviceLogResult(this.clientCallback, code);
    }
}
