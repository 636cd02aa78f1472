// Stand-in for the Xiaomi SDK's LogHelper: logs through android.util.Log and nothing more.
package com.xiaomi.smarthome.library.log;

import android.util.Log;

public class LogHelper {
    public static void log(LogPayload payload, String tag, String msg) {
        Log.i(tag, payload + ": " + msg);
    }
}
