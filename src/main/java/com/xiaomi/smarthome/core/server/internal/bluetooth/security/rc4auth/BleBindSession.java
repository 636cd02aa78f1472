/*
 * Base for BLE bind sessions in which each subclass supplies the connect state through
 * getConnectState. After that state finishes, shouldBindToServer decides whether
 * handleBindResponse should read the bind characteristic using the shared request. bindDevice is a
 * separate follow-up: it reads and decrypts the device info and sends it to ServerLog.bindDevice.
 * cancel only sets a flag, which handleBindResponse checks before reading.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import android.text.TextUtils;

import com.xiaomi.smarthome.cache.KeyedCache;
import com.xiaomi.smarthome.core.entity.bluetooth.BleBindParams;
import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleStats;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleSecurityOperation;
import com.xiaomi.smarthome.device.bluetooth.security.BLECipher;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;
import com.xiaomi.smarthome.library.common.util.ByteUtils;

import java.util.Objects;

public abstract class BleBindSession extends BleSecurityOperation {
    /**
     * Built with the superclass stateListener; handleBindResponse and cancel both act on this one
     * instance.
     */
    public BindRequest request = new BindRequest(stateListener);

    public BleBindSession(String mac, int productId, BleConnectOptions options) {
        super(mac, productId, options);
    }

    public BleBindSession(String mac, int productId, byte[] token, BleConnectOptions options) {
        super(mac, productId, token, options);
    }

    /**
     * Returns true only when the connect state is not an Rc4AuthProcessor. For an Rc4AuthProcessor
     * the result is always false, and its shouldRecord flag only decides whether the session id is
     * recorded in BleStats.
     */
    public boolean shouldBindToServer() {
        boolean bindToServer = true;
        BleConnectState connectState = getConnectState();
        if (connectState instanceof Rc4AuthProcessor) {
            bindToServer = ((Rc4AuthProcessor) connectState).shouldRecord;
            if (bindToServer) {
                BleStats.sessionTracker.record(this.sessionId);
            }
            bindToServer = false;
        }
        ServerLog.d("ShouldBindToServer: " + bindToServer);
        return bindToServer;
    }

    public void bindDevice(String mac) {
        final String did = BleSpecStore.getDid(mac);
        final byte[] key = BleSpecStore.getCipherKey(mac);
        // Both the did and the cipher key must already be stored for this mac; otherwise nothing
        // is read and no bind is sent.
        if (!TextUtils.isEmpty(did) && !ByteUtils.isEmpty(key)) {
            final String deviceMac = mac;
            ConnectManager.getInstance().read(mac, GattUuids.SERVICE_UUID, GattUuids.CHARACTER_DEVICE_INFO, new BleResponse<byte[]>() {
                @Override
                public void onResponse(int code, byte[] data) {
                    if (code == 0 && !ByteUtils.isEmpty(data)) {
                        // The decrypted bytes are cut at the first zero byte, and only the bytes
                        // before it form the string. A plaintext that starts with zero therefore
                        // gives an empty value, which is dropped.
                        byte[] decrypted = ByteUtils.truncateAt(BLECipher.decrypt(key, data), (byte) 0);
                        final String value = new String(decrypted);
                        if (!TextUtils.isEmpty(value)) {
                            // The value is cached per mac before the bind call. Inside this
                            // callback, this is the anonymous read response, so that is what
                            // BindResultHandler receives.
                            KeyedCache.SingletonHolder.instance.getOrCreate(deviceMac).set(value);
                            ServerLog.bindDevice(new BleBindParams(did, value), new BindResultHandler(this));
                        }
                    }
                }
            });
        }
    }

    public void handleBindResponse(BindRequest.BindResponse<Void> listener) {
        BindRequest bindRequest = this.request;
        bindRequest.response = listener;
        // The listener has already been stored in request.response before this check throws on
        // null.
        Objects.requireNonNull(listener, "bind response should not be null");
        // Step 8 is started whether or not the request was cancelled.
        BleStats.stepTracker.start(8);
        BleResponse connectResponse = bindRequest.connectResponse;
        if (bindRequest.cancelled) {
            // -2 is reported when the request was cancelled before it started
            bindRequest.onResult(-2);
        } else {
            // The outcome of this read goes to request.connectResponse, not directly to the
            // listener.
            ConnectManager.getInstance().read(bindRequest.getMac(), GattUuids.SERVICE_UUID, GattUuids.CHARACTER_BIND, connectResponse);
        }
    }

    @Override
    public void cancel() {
        // This only sets the flag; the next handleBindResponse call then reports -2 instead of
        // reading.
        if (this.request != null) {
            this.request.cancelled = true;
        }
    }
}
