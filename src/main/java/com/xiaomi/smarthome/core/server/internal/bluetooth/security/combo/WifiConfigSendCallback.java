/*
 * Handles the result of sending the Wi-Fi config: code 0 ends the connect successfully with 0, and
 * any other code ends it with -28.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.bluetooth.IBleResponse;

public class WifiConfigSendCallback implements IBleResponse {
    public final BleComboConnector connector;

    public WifiConfigSendCallback(BleComboConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onResponse(int code, Bundle bundle) throws RemoteException {
        ServerLog.d("BleComboStandardAuthConnector sendWifiConfig onResponse: " + ServerLog.codeToString(code));
        // Unlike the public key and device info callbacks, success here dispatches a final result
        // instead of restarting the 4102 timer.
        if (code == 0) {
            this.connector.dispatchResult(0);
        } else {
            this.connector.dispatchResult(-28);
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns null, since this callback is a plain object with no Binder behind it.
        return null;
    }
}
