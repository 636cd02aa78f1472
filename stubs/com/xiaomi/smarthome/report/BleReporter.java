// Stand-in for the Xiaomi SDK's BLE step reporter: logs each step through android.util.Log only.
package com.xiaomi.smarthome.report;

import android.util.Log;

public class BleReporter {
    private static final String TAG = "BleReporter";

    public void begin(int step) { Log.d(TAG, "begin " + step); }

    public void step(int step, int result) { Log.d(TAG, "step " + step + " result " + result); }

    public void param(int step, String key, String value) { Log.d(TAG, "step " + step + " " + key + "=" + value); }
}
