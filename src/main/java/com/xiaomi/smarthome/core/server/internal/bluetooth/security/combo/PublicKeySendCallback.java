/*
 * Handles the result of sending the app public key. Code 0 restarts the 15-second delayed message
 * 4102 on the connector's handler; any other code ends the connect with -28.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;

public class PublicKeySendCallback implements IBleResponse {
    public final BleComboConnector connector;

    public PublicKeySendCallback(BleComboConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onResponse(int code, Bundle bundle) throws RemoteException {
        ServerLog.d("BleComboStandardAuthConnector sendAppPublicKey onResponse: " + ServerLog.codeToString(code));
        if (code == 0) {
            // Removing first keeps only one pending 4102, so the timer counts from this response.
            this.connector.handler.removeMessages(4102);
            this.connector.handler.sendEmptyMessageDelayed(4102, 15000);
            return;
        }
        this.connector.dispatchResult(-28);
    }

    @Override
    public IBinder asBinder() {
        // Returns null, as this callback is a plain object with no Binder behind it.
        return null;
    }
}
