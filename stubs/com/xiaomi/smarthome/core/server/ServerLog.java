// Stand-in for the Xiaomi SDK's core-server helper class of the same name, written from its callers:
// logging through android.util.Log, 16-bit Bluetooth UUIDs, the product id cached for a mac, the
// device-bind call to the backend, and small main-thread helpers.
package com.xiaomi.smarthome.core.server;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.smarthome.core.entity.bluetooth.BleBindParams;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleCoreApi;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.library.bluetooth.BleHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

public class ServerLog {
    private static final String TAG = "MiotBle";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void warn(String msg) { Log.w(TAG, String.valueOf(msg)); }
    public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void logError(String msg) { Log.e(TAG, String.valueOf(msg)); }

    public static void log(String format, Object... args) {
        Log.i(TAG, args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
    }

    public static String getStackTrace(Throwable e) {
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        return w.toString();
    }

    public static String formatException(Throwable e) { return getStackTrace(e); }

    public static String formatThrowable(Throwable e) { return getStackTrace(e); }

    public static String codeToString(int code) {
        return code == 0 ? "REQUEST_SUCCESS(0)" : "REQUEST_FAILED(" + code + ")";
    }

    /** The mac with its middle bytes hidden, for logs. */
    public static String maskMac(String mac) {
        if (mac == null || mac.length() < 17) return String.valueOf(mac);
        return mac.substring(0, 3) + "**:**:**:**" + mac.substring(14);
    }

    public static String getLogTag(String mac) { return maskMac(mac); }

    /** A 16-bit Bluetooth SIG UUID on the base UUID. */
    public static UUID uuid(int value) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    /** Product id of the device, from the model the scan stored for it. */
    public static int getProductId(String mac) {
        return BleSpecStore.getProductId(mac);
    }

    /** Reports the bind (did + device info read from the device) to the backend. */
    public static void bindDevice(BleBindParams params, ResultHandler<Void, com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError> handler) {
        BleCoreApi.bindDevice(params, handler);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BleHelper.appContext.registerReceiver(receiver, filter);
    }

    public static void removeCallbacks(Runnable r) { MAIN.removeCallbacks(r); }

    public static void postDelayed(Runnable r, long delay) { MAIN.postDelayed(r, delay); }
}
