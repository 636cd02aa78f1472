/*
 * Lazily creates one MiotBleHelper using double-checked locking on a volatile field, so
 * BleConnectApp is initialized once with BYApplication.mContext. The lock is the ByWiFiManager
 * class object.
 */
package com.by.smart.appkit.ble;

import android.content.Context;

import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.xiaomi.tools.bleconnector.BleConnectApp;
import com.xiaomi.tools.bleconnector.BleConnectHelper;

public class MiotBleHelper extends BleConnectHelper {
    private static final String TAG = "ByWiFiManager";
    private static volatile MiotBleHelper mMiotBleHelper;
    private MiotBleHelper(Context context){
        BleConnectApp.init(context);
    }

    /**
     * 获取 MiotBleHelper 单例
     */
    public static MiotBleHelper getInstance() {
        if (mMiotBleHelper == null) {
            synchronized (ByWiFiManager.class) {
                if (mMiotBleHelper == null) {
                    mMiotBleHelper = new MiotBleHelper(BYApplication.mContext);
                }
            }
        }
        return mMiotBleHelper;
    }
}
