// Stand-in for the Xiaomi SDK's RC4 register step: the app makes a new 12-byte token and writes it
// to the auth characteristic (GattUuids.CHARACTER_UUID); the write's success ends the step with the
// token under "key_token".
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;
import com.xiaomi.smarthome.library.bluetooth.GattUuids;
import com.xiaomi.smarthome.library.bluetooth.connect.ConnectManager;

import java.security.SecureRandom;

public class Rc4RegisterProcessor extends BleConnectState {
    public Object authResult;

    public Rc4RegisterProcessor(Callback callback) {
        super(callback);
    }

    @Override
    public void process() {
        token = new byte[12];
        new SecureRandom().nextBytes(token);
        authResult = token;
        ConnectManager.getInstance().write(getMac(), GattUuids.SERVICE_UUID, GattUuids.CHARACTER_UUID, token, new StepFourCallback(this));
    }

    public void dispatchResult(Object result, int code) {
        finish(this, code);
    }

    public void dispatchError(int code) {
        finish(this, code == 0 ? -1 : code);
    }
}
