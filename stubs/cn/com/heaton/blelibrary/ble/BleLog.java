// Stand-in for Android-BLE's BleLog (not served): the library's log, on android.util.Log.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class BleLog {
    private BleLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
