// Stand-in for the Xiaomi SDK's ConnectManager: GATT connect, read, write, list write and notify by
// mac, done over the BLE library stand-in (cn.com.heaton.blelibrary.ble.Ble). Each answer reaches the
// caller's BleResponse on the main thread with code 0 (success) or -1.
package com.xiaomi.smarthome.library.bluetooth.connect;

import android.bluetooth.BluetoothGattCharacteristic;

import com.xiaomi.smarthome.library.bluetooth.BleHelper;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class ConnectManager {
    private static final ConnectManager INSTANCE = new ConnectManager();

    public static ConnectManager getInstance() {
        return INSTANCE;
    }

    private Ble<BleDevice> ble() {
        return Ble.getInstance();
    }

    /** Connects (or reuses the connection) and reports 0 once the device is ready (services discovered). */
    public void connect(String mac, final BleResponse<BleGattProfile> response) {
        final BleGattProfile profile = new BleGattProfile();
        ble().connect(mac, new BleConnectCallback<BleDevice>() {
            @Override
            public void onServicesDiscovered(BleDevice device, android.bluetooth.BluetoothGatt gatt) {
                for (android.bluetooth.BluetoothGattService s : gatt.getServices()) {
                    List<UUID> chars = new ArrayList<>();
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) chars.add(c.getUuid());
                    profile.services.put(s.getUuid(), chars);
                }
            }

            @Override
            public void onReady(BleDevice device) {
                response.onResponse(0, profile);
            }

            @Override
            public void onConnectException(BleDevice device, int errorCode) {
                response.onResponse(-1, null);
            }

            @Override
            public void onConnectTimeOut(BleDevice device) {
                response.onResponse(-7, null);
            }
        });
    }

    /** Opens notifications on a characteristic; notified values are broadcast by BleChannel readers. */
    public void connect(String mac, UUID service, UUID character, final BleResponse<Void> response) {
        notify(mac, service, character, null, response);
    }

    public void notify(String mac, UUID service, UUID character, final NotifyListener listener, final BleResponse<Void> response) {
        BleDevice device = ble().getBleDevice(mac);
        if (device == null) {
            response.onResponse(-1, null);
            return;
        }
        ble().enableNotifyByUuid(device, true, service, character, new BleNotifyCallback<BleDevice>() {
            @Override
            public void onChanged(BleDevice d, BluetoothGattCharacteristic characteristic) {
                if (listener != null) listener.onNotify(characteristic.getUuid(), characteristic.getValue());
            }

            @Override
            public void onNotifySuccess(BleDevice d) {
                response.onResponse(0, null);
            }

            @Override
            public void onNotifyFailed(BleDevice d, int failedCode) {
                response.onResponse(-1, null);
            }
        });
    }

    public void read(String mac, UUID service, UUID character, final BleResponse<byte[]> response) {
        BleDevice device = ble().getBleDevice(mac);
        boolean started = device != null && ble().readByUuid(device, service, character, new BleReadCallback<BleDevice>() {
            @Override
            public void onReadSuccess(BleDevice d, BluetoothGattCharacteristic characteristic) {
                response.onResponse(0, characteristic.getValue());
            }

            @Override
            public void onReadFailed(BleDevice d, int failedCode) {
                response.onResponse(-1, null);
            }
        });
        if (!started) BleHelper.post(() -> response.onResponse(-1, null));
    }

    public void write(String mac, UUID service, UUID character, byte[] data, final BleResponse<Void> response) {
        BleDevice device = ble().getBleDevice(mac);
        boolean started = device != null && ble().writeByUuid(device, data, service, character, new BleWriteCallback<BleDevice>() {
            @Override
            public void onWriteSuccess(BleDevice d, BluetoothGattCharacteristic characteristic) {
                if (response != null) response.onResponse(0, null);
            }

            @Override
            public void onWriteFailed(BleDevice d, int failedCode) {
                if (response != null) response.onResponse(-1, null);
            }
        });
        if (!started && response != null) BleHelper.post(() -> response.onResponse(-1, null));
    }

    /** Writes the packets one after another; answers once, after the last or at the first failure. */
    public void writeList(final String mac, final UUID service, final UUID character, final List<byte[]> list, final BleResponse<Void> response) {
        writeFrom(mac, service, character, new ArrayList<>(list), 0, response);
    }

    private void writeFrom(String mac, UUID service, UUID character, List<byte[]> list, int index, BleResponse<Void> response) {
        if (index >= list.size()) {
            if (response != null) response.onResponse(0, null);
            return;
        }
        write(mac, service, character, list.get(index), (code, v) -> {
            if (code != 0) {
                if (response != null) response.onResponse(code, null);
            } else {
                writeFrom(mac, service, character, list, index + 1, response);
            }
        });
    }

    public void disconnect(String mac) {
        BleDevice device = ble().getBleDevice(mac);
        if (device != null) ble().disconnect(device);
    }

    public boolean isConnected(String mac) {
        BleDevice device = ble().getBleDevice(mac);
        return device != null && device.isConnected();
    }

    public interface NotifyListener {
        void onNotify(UUID character, byte[] value);
    }
}
