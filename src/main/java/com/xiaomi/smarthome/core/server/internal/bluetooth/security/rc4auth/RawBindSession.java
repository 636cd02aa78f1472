package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import android.os.Bundle;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

public class RawBindSession extends BleBindSession {
    public Rc4LoginProcessor connectState = new Rc4LoginProcessor(stateListener);

    public RawBindSession(String mac, int productId, byte[] token, BleConnectOptions options) {
        super(mac, productId, token, options);
    }

    @Override
    public BleConnectState getConnectState() {
        return this.connectState;
    }

    /**
     * If shouldBindToServer is true, the request is stopped and the method throws. Otherwise it
     * always notifies 0 with this.bundle, while finish receives the original code.
     */
    @Override
    public void onBindResult(int code, Bundle bundle) {
        if (shouldBindToServer()) {
            this.request.stop();
            throw new IllegalStateException("impossible here");
        }
        notifyResult("action.ble.bind", 0, this.bundle);
        finish(code);
    }
}
