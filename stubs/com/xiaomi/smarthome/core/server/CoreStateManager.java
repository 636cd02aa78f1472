// Stand-in for the Xiaomi SDK's CoreStateManager: keeps the Bluetooth search state and broadcasts it.
package com.xiaomi.smarthome.core.server;

import android.content.Intent;

import com.xiaomi.smarthome.library.bluetooth.BleHelper;

public class CoreStateManager {
    public static volatile String blueToothSearchState = "";

    public static void setBlueToothSearchState(String action) {
        blueToothSearchState = action;
        if (BleHelper.appContext != null) BleHelper.appContext.sendBroadcast(new Intent(action));
    }
}
