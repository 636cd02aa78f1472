// Stand-in for the Xiaomi SDK's base of the RC4 auth steps: a BleConnectState that may record its session.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleConnectState;

public abstract class Rc4AuthProcessor extends BleConnectState {
    public boolean shouldRecord;
    public Object authResult;

    public Rc4AuthProcessor(Callback callback) {
        super(callback);
    }

    public void dispatchResult(Object result, int code) {
        finish(this, code);
    }

    public void dispatchError(int code) {
        finish(this, code == 0 ? -1 : code);
    }
}
