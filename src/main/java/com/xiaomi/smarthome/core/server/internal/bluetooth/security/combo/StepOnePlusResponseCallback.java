/*
 * Handles the step 1 plus connect result, the second link in the chain started by
 * StepOneResponseCallback. On success it writes the device info request to the device's GATT
 * characteristic with DeviceInfoResponseCallback. If the connect was canceled it ends with -2
 * instead, and a failure ends it with -27.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseListener;

public class StepOnePlusResponseCallback implements ConnectResponseListener<Void> {
    public final BleComboConnector connector;

    public StepOnePlusResponseCallback(BleComboConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onResponse(int code, Void data) {
        ServerLog.d("BleComboStandardAuthConnector Step 1 plus onResponse: " + ServerLog.codeToString(code));
        if (code == 0) {
            BleComboConnector connector = this.connector;
            // canceled is set by the cancel transaction of ISecureConnectHandler; checking it here
            // stops the chain before another write is sent.
            if (connector.canceled) {
                connector.dispatchResult(-2);
                return;
            }
            ServerLog.d("BleComboStandardAuthConnector requestDeviceInfo ...");
            ConnectManager.getInstance().write(connector.getMac(), GattUuids.SERVICE_UUID, GattUuids.CHARACTER_UUID, BleComboConnector.CMD_REQUEST_DEVICE_INFO, new DeviceInfoResponseCallback(connector));
            return;
        }
        this.connector.dispatchResult(-27);
    }
}
