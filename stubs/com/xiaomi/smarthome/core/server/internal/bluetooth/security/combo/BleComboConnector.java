// Stand-in for the Xiaomi SDK's combo (BLE + Wi-Fi) connection state. Steps after the GATT connect:
// 1 open notify on the auth characteristic (GattUuids.CHARACTER_UUID); 1+ write a new 12-byte token
// there; ask for the device info (write CMD_REQUEST_DEVICE_INFO); the device answers by a notify on
// the same characteristic with its did as text (15 s limit); then the Wi-Fi settings
// (BleComboWifiConfig.toBytes, JSON) are written to GattUuids.CHARACTER_WIFI_CONFIG and the write's
// success ends the connection with code 0 (else -28). Device-log requests are answered minimally.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseListener;

import java.security.SecureRandom;

public class BleComboConnector extends BleConnectState {
    public static final byte[] CMD_REQUEST_DEVICE_INFO = {0x00, 0x00, 0x00, 0x01};
    public static final byte[] CMD_REQUEST_DEVICE_LOG = {0x00, 0x00, 0x00, 0x0a};

    public final String mac;
    public final BleComboWifiConfig wifiConfig;
    public String did;
    public boolean receivingDeviceLog;
    public String logFilePath;
    public DeviceLogReceiver deviceLogReceiver;
    public IBleResponse deviceLogResponse;
    public String rpcKey;
    private boolean deviceInfoReceived;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4102) {
                dispatchResult(-28);
            } else if (msg.what == 4112) {
                sendDeviceLogResult(deviceLogResponse, -101);
                finishDeviceLog();
            }
        }
    };

    public BleComboConnector(String mac, BleComboWifiConfig config) {
        super(null);
        this.mac = mac;
        this.wifiConfig = config;
        this.callback = null;
    }

    @Override
    public String getMac() {
        return mac;
    }

    public String getDid() {
        return did;
    }

    public class StepOneProcess {
        public final BleComboConnector outer = BleComboConnector.this;
    }

    @Override
    public void process() {
        ServerLog.d("BleComboStandardAuthConnector Process Step 1 ...");
        ConnectManager.getInstance().notify(mac, GattUuids.SERVICE_UUID, GattUuids.CHARACTER_UUID,
                (character, value) -> onDeviceNotify(value), new StepOneResponseCallback(new StepOneProcess()));
    }

    public void processStepOnePlus(ConnectResponseListener<Void> listener) {
        token = new byte[12];
        new SecureRandom().nextBytes(token);
        ConnectManager.getInstance().write(mac, GattUuids.SERVICE_UUID, GattUuids.CHARACTER_UUID, token, listener);
    }

    private void onDeviceNotify(byte[] value) {
        if (deviceInfoReceived || value == null || finished) return;
        deviceInfoReceived = true;
        handler.removeMessages(4102);
        did = new String(value).trim();
        BleSpecStore.setDid(mac, did);
        extras.putString("key_device_did", did);
        ServerLog.d("BleComboStandardAuthConnector sendWifiConfig ...");
        final WifiConfigSendCallback callback = new WifiConfigSendCallback(this);
        ConnectManager.getInstance().write(mac, GattUuids.SERVICE_UUID, GattUuids.CHARACTER_WIFI_CONFIG,
                wifiConfig == null ? new byte[0] : wifiConfig.toBytes(), (code, v) -> {
                    try {
                        callback.onResponse(code, null);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }

    public void dispatchResult(int code) {
        handler.removeMessages(4102);
        finish(this, code);
    }

    public void sendDeviceLogResult(IBleResponse response, int code) {
        if (response == null) return;
        Bundle data = new Bundle();
        data.putString("logFilePath", logFilePath);
        try {
            response.onResponse(code, data);
        } catch (RemoteException e) {
            ServerLog.error(ServerLog.formatException(e));
        }
    }

    public void finishDeviceLog() {
        receivingDeviceLog = false;
        handler.removeMessages(4112);
        deviceLogResponse = null;
        if (deviceLogReceiver != null) {
            com.xiaomi.smarthome.library.bluetooth.BleHelper.appContext.unregisterReceiver(deviceLogReceiver);
            deviceLogReceiver = null;
        }
    }

    /** Hears the device-log broadcasts; a disconnect ends the log transfer. */
    public class DeviceLogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xiaomi.smarthome.bluetooth.connect_status_changed".equals(intent.getAction())) {
                sendDeviceLogResult(deviceLogResponse, -101);
                finishDeviceLog();
            }
        }
    }
}
