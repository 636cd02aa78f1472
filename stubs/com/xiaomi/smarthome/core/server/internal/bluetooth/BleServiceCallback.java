// Stand-in for the Xiaomi SDK's BLE service callback (code + Bundle).
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import android.os.Bundle;
import android.os.RemoteException;

public interface BleServiceCallback {
    void onResult(int code, Bundle data) throws RemoteException;
}
