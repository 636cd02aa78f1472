/*
 * Holds process-wide BLE settings set by init and posts work to the main thread through a lazily
 * created handler.
 */
package com.xiaomi.smarthome.library.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BleHelper {
    public static Context appContext;
    public static boolean debugEnabled;
    public static Handler mainHandler;

    public static void init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
        debugEnabled = debug;
    }

    public static void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // Zero delay still queues r behind pending messages rather than running it inline.
        mainHandler.postDelayed(r, 0);
    }

}
