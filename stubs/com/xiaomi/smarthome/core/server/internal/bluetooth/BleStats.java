// Stand-in for the Xiaomi SDK's BLE statistics: step and session trackers that log through android.util.Log only.
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import android.util.Log;

public class BleStats {
    private static final String TAG = "BleStats";

    public static final StepTracker stepTracker = new StepTracker();
    public static final SessionTracker sessionTracker = new SessionTracker();

    public static class StepTracker {
        public void start(int step) { Log.d(TAG, "start " + step); }

        public void success(int step) { Log.d(TAG, "success " + step); }

        public void addParam(int step, String key, String value) { Log.d(TAG, step + " " + key + "=" + value); }

        public void end(int step, int result) { Log.d(TAG, "end " + step + " " + result); }
    }

    public static class SessionTracker {
        public void record(Object sessionId) { Log.d(TAG, "session " + sessionId); }
    }
}
