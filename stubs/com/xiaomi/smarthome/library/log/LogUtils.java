// Stand-in for the Xiaomi SDK's LogUtils: logs through android.util.Log and nothing more.
package com.xiaomi.smarthome.library.log;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
