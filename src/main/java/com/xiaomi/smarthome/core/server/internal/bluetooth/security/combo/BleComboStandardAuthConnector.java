/*
 * Runs a secure connect for a combo device as a BleSecurityOperation, with the per-device work
 * done by a BleComboConnector built from the mac and the Wi-Fi config. That connector doubles as
 * the connect state, so a cancel from ISecureConnectHandler reaches the flag that the step
 * callbacks check. Completion adds the device did to the result, broadcasts a bind action only on
 * code 0, and finishes with the code. Request 10 starts a device log transfer over GATT.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleSecurityOperation;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;

public class BleComboStandardAuthConnector extends BleSecurityOperation {
    public BleComboConnector connector;

    @Override
    public BleConnectState getConnectState() {
        return this.connector;
    }

    public BleComboStandardAuthConnector(String mac, int productId, BleComboWifiConfig bleComboWifiConfig, BleConnectOptions bleConnectOptions) {
        super(mac, productId, bleConnectOptions);
        this.connector = new BleComboConnector(this.mac, bleComboWifiConfig);
    }

    @Override
    public void onConnectResult(int code, Bundle bundle) {
        // resultData may be null; then no did is added, but the broadcast and finish still run.
        if (this.resultData != null) {
            this.resultData.putString("key_device_did", this.connector.getDid());
        }
        if (code == 0) {
            broadcastAction("action.ble.bind", 0, this.resultData);
        }
        finish(code);
    }

    @Override
    public void handleRequest(int request, Bundle bundle, IBleResponse response) {
        // Any other request number is ignored, and response is never called.
        if (request == 10) {
            BleComboConnector comboConnector = this.connector;
            // bundle must be non-null here, or getString throws NullPointerException.
            String logFilePath = bundle.getString("logFilePath");
            // A transfer already in progress is answered with 102 before the new path is stored,
            // so the running transfer keeps its path.
            if (comboConnector.receivingDeviceLog) {
                ServerLog.d("requestDeviceLog, but now is receiving device log!");
                comboConnector.sendDeviceLogResult(response, 102);
                return;
            }
            comboConnector.logFilePath = logFilePath;
            ServerLog.d("BleComboStandardAuthConnector requestDeviceLog ...");
            if (TextUtils.isEmpty(logFilePath)) {
                ServerLog.d("requestDeviceLog, params file path cannot be empty!");
                comboConnector.sendDeviceLogResult(response, -100);
                return;
            }
            // One receiver is created and registered for characteristic and connect-status
            // broadcasts, then reused by later requests.
            if (comboConnector.deviceLogReceiver == null) {
                comboConnector.deviceLogReceiver = comboConnector.new DeviceLogReceiver();
                IntentFilter intentFilter = new IntentFilter("com.xiaomi.smarthome.bluetooth.character_changed");
                intentFilter.addAction("com.xiaomi.smarthome.bluetooth.connect_status_changed");
                ServerLog.registerReceiver(comboConnector.deviceLogReceiver, intentFilter);
            }
            // The write result goes to DeviceLogResponseCallback, which keeps response for later
            // log results and reports the write code to it.
            ConnectManager.getInstance().write(comboConnector.getMac(), GattUuids.SERVICE_UUID, GattUuids.CHARACTER_UUID, BleComboConnector.CMD_REQUEST_DEVICE_LOG, new DeviceLogResponseCallback(comboConnector, response));
        }
    }
}
