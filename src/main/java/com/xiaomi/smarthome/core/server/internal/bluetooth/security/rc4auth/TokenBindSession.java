/*
 * Bind session whose connect state is an Rc4RegisterProcessor. After that state finishes,
 * onBindResult either stores the token and reports success at once or, when shouldBindToServer
 * says so, reads the bind characteristic and reports through bindResponseListener.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import android.os.Bundle;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleStats;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.library.bluetooth.BleCallback;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

public class TokenBindSession extends BleBindSession {
    public Rc4RegisterProcessor tokenState = new Rc4RegisterProcessor(stateListener);
    /**
     * Receives the bind read's code. Code 0 saves the token and runs bindDevice. Every code then
     * adds the did to the bundle, sets bind status to 2 on success or 0 otherwise, reports the
     * code, and passes it to finish.
     */
    public final BindRequest.BindResponse<Void> bindResponseListener = new BindRequest.BindResponse<Void>() {
        @Override
        public void onResponse(int code, Void result) {
            if (code == 0) {
                BleSpecStore.setToken(TokenBindSession.this.deviceId, TokenBindSession.this.token);
                TokenBindSession.this.bindDevice(TokenBindSession.this.deviceId);
            }
            TokenBindSession.this.bundle.putString("extra_did", BleSpecStore.getDid(TokenBindSession.this.deviceId));
            BleSpecStore.setBindStatus(TokenBindSession.this.deviceId, code == 0 ? 2 : 0);
            TokenBindSession.this.notifyResult("action.ble.bind", code, TokenBindSession.this.bundle);
            TokenBindSession.this.finish(code);
        }
    };

    public TokenBindSession(String mac, int productId, BleConnectOptions options) {
        super(mac, productId, options);
    }

    @Override
    public BleConnectState getConnectState() {
        return this.tokenState;
    }

    @Override
    public void onBindResult(int code, Bundle bundle) {
        // The token comes from the session's own bundle under key_token; the bundle argument is
        // not used.
        this.token = this.bundle.getByteArray("key_token");
        if (shouldBindToServer()) {
            handleBindResponse(this.bindResponseListener);
            return;
        }
        // Without the server bind, listeners always see 0 while finish still gets the original
        // code.
        BleSpecStore.setToken(this.deviceId, this.token);
        notifyResult("action.ble.bind", 0, this.bundle);
        finish(code);
    }

    @Override
    public void onConnectRequest(BleCallback callback) {
        // Step 3 is started before the superclass handles the connect request.
        BleStats.stepTracker.start(3);
        super.onConnectRequest(callback);
    }
}
