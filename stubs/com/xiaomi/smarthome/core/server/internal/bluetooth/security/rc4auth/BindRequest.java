// Stand-in for the Xiaomi SDK's bind request: reads the device's bind characteristic
// (GattUuids.CHARACTER_BIND) and hands the result code to the waiting BindResponse.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;

public class BindRequest {
    public interface BindResponse<T> {
        void onResponse(int code, T result);
    }

    public final BleConnectState.Callback owner;
    public BindResponse<Void> response;
    public volatile boolean cancelled;
    public final BleResponse<byte[]> connectResponse = (code, data) -> onResult(code);

    public BindRequest(BleConnectState.Callback owner) {
        this.owner = owner;
    }

    public String getMac() {
        return owner.getMac();
    }

    public void onResult(int code) {
        BindResponse<Void> r = response;
        response = null;
        if (r != null) r.onResponse(cancelled ? -2 : code, null);
    }

    public void stop() {
        cancelled = true;
        response = null;
    }
}
