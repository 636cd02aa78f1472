/*
 * Holds the application context for this package and hands it to BleHelper with debug output
 * turned off.
 */
package com.xiaomi.tools.bleconnector;

import android.content.Context;

import com.xiaomi.smarthome.library.bluetooth.BleHelper;

public class BleConnectApp {

    public static Context mContext;

    /**
     * Must run before anything calls getContext, which returns null until then.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
        BleHelper.appContext = mContext.getApplicationContext();
        BleHelper.debugEnabled = false;
    }

    public static Context getContext() {
        return mContext;
    }
}
