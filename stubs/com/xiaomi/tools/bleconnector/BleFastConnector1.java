// Stand-in for the Xiaomi connector tool's fast (combo) connector: it hands the Wi-Fi settings to a
// combo device through the SDK's combo auth (BleComboStandardAuthConnector) and reports the end code
// to the caller's response; restore / retry commands go through BLEBytesWriter.
package com.xiaomi.tools.bleconnector;

import android.os.Bundle;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectManager;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboStandardAuthConnector;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;

public class BleFastConnector1 implements IBleFastConnector {
    public static final int OPCODE_RESTORE = 0x01;
    public static final int OPCODE_RETRY = 0x02;

    public interface BleFastConnectResponse {
        void onResult(int code, Object data);
    }

    public final BleComboWifiConfig config = new BleComboWifiConfig();
    public final String mac;
    public BleFastConnectResponse response;

    public BleFastConnector1(long uid, String mac, String ssid, String password, String bindKey) {
        this.mac = mac;
        config.uid = uid;
        config.ssid = ssid;
        config.password = password;
        config.bindKey = bindKey;
        config.configType = "app";
    }

    @Override
    public void connect(BleFastConnectResponse response) {
        this.response = response;
        if (SecureConnectManager.mActiveLauncher.containsKey(mac)) {
            notifyResult(-13);
            return;
        }
        BleConnectOptions options = new BleConnectOptions.Builder().setConnectRetry(1).setConnectTimeout(31000).build();
        BleComboStandardAuthConnector operation = new BleComboStandardAuthConnector(mac, BleSpecStore.getProductId(mac), config, options);
        SecureConnectManager.mActiveLauncher.put(mac, new SecureConnectManager.ActiveConnection(mac, operation,
                new SecureConnectManager.SecureConnectSession(mac, operation)));
        operation.start(new SecureConnectManager.ConnectRequest(mac, new BleCallback() {
            @Override
            public void onStart(int code, Bundle data) {
                notifyResult(code);
            }

            @Override
            public void onProgress(int code, Bundle data) {
            }

            @Override
            public void onSuccess(int code, Bundle data) {
            }

            @Override
            public void onFailure(int code, Bundle data) {
            }
        }));
    }

    private void notifyResult(int code) {
        ServerLog.debug("fast connect " + ServerLog.maskMac(mac) + " result " + code);
        BleFastConnectResponse r = response;
        if (r != null) r.onResult(code, null);
    }

    @Override
    public void sendRestoreCommand(BLEBytesWriter.BLEBytesWriteResponse response) {
        BLEBytesWriter.start(mac, GattUuids.CHARACTER_UUID, OPCODE_RESTORE, null, BleSpecStore.getCipherKey(mac), response);
    }

    @Override
    public void sendRetryCommand(BLEBytesWriter.BLEBytesWriteResponse response) {
        BLEBytesWriter.start(mac, GattUuids.CHARACTER_UUID, OPCODE_RETRY, null, BleSpecStore.getCipherKey(mac), response);
    }

    public static void notifyWriteSuccess(BleFastConnector1 connector) {
        connector.notifyResult(0);
    }

    public static void notifyWriteFailed(BleFastConnector1 connector, int code) {
        connector.notifyResult(code);
    }
}
