// Stand-in for the Xiaomi SDK's server-side Bluetooth callback (code + Bundle).
package com.xiaomi.smarthome.core.server.bluetooth;

import android.os.Bundle;
import android.os.RemoteException;

public interface ServerBluetoothCallback {
    void onResult(int code, Bundle data) throws RemoteException;
}
