/*
 * Singleton BleChannel that encrypts outgoing payloads before writing them over GATT. Each write
 * derives key bytes from the device MAC via BleSpecStore.toKeyBytes, encrypts with BLECipher, and
 * hands the ciphertext to ConnectManager for characteristic GattUuids.charUuid21 under
 * GattUuids.serviceUuid. isEncrypted reports true for this channel.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.channel;

import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.device.bluetooth.security.BLECipher;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.channel.ResultCallback;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class EncryptedBleChannel extends BleChannel {

    /**
     * Created lazily with double-checked locking on the class object; volatile ensures other
     * threads see a fully built instance.
     */
    public static volatile EncryptedBleChannel instance = null;

    public static EncryptedBleChannel getInstance() {
        if (instance == null) {
            synchronized (EncryptedBleChannel.class) {
                if (instance == null) {
                    instance = new EncryptedBleChannel();
                }
            }
        }
        return instance;
    }

    @Override
    public void write(final String mac, final byte[] data, final ResultCallback callback, boolean noResponse) {
        byte[] blue = BleSpecStore.toKeyBytes(mac);
        final byte[] encData = BLECipher.encrypt(blue, data);

        // In no-response mode the caller is told 0 right after ConnectManager.write returns, and
        // the real response code is discarded.
        if (noResponse) {
            ConnectManager.getInstance().write(mac, GattUuids.serviceUuid, GattUuids.charUuid21, encData, new ConnectResponseCallback<Void>() {
                @Override
                public void onResponse(int code, Void data) {
                }
            });
            if (callback != null) {
                callback.onResult(0);
            }
        } else {
            // Otherwise the caller receives ConnectManager's response code when it arrives.
            ConnectManager.getInstance().write(mac, GattUuids.serviceUuid, GattUuids.charUuid21, encData, new ConnectResponseCallback<Void>() {
                @Override
                public void onResponse(int code, Void data) {
                    if (callback != null) {
                        callback.onResult(code);
                    }
                }
            });
        }
    }

    @Override
    public void writeList(String mac, List<byte[]> dataList, final ResultCallback callback) {
        byte[] blue = BleSpecStore.toKeyBytes(mac);
        final List<byte[]> encDataList = new ArrayList<byte[]>();
        // Each chunk is encrypted separately with the same key, keeping list order, and the whole
        // list goes out in one writeList call that reports a single result code.
        for (byte[] data : dataList) {
            encDataList.add(BLECipher.encrypt(blue, data));
        }
        ConnectManager.getInstance().writeList(mac, GattUuids.serviceUuid, GattUuids.charUuid21, encDataList, new ConnectResponseCallback<Void>() {
            @Override
            public void onResponse(int code, Void data) {
                if (callback != null) {
                    callback.onResult(code);
                }
            }
        });
    }

    @Override
    public boolean isEncrypted() {
        return true;
    }
}
