// Stand-in for the Xiaomi SDK's BLE service singleton as the connector uses it: getInstance, the
// product-request adapter the app sets, the step reporter (log only), event tracking (log only) and
// the cache query of BleCacheUtils.
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.report.BleReporter;

public class BleEventTracker extends BleService {
    public static volatile BleEventTracker instance;
    public static volatile BleCoreDelegate productRequestAdapter;
    public static final BleReporter reporter = new BleReporter();

    public BleEventTracker(Context context) {
        super(context);
    }

    public static BleService getInstance(Context context) {
        synchronized (BleEventTracker.class) {
            if (instance == null && context != null) instance = new BleEventTracker(context.getApplicationContext());
            return instance;
        }
    }

    public void track(int step, int result) {
        Log.d("BleEventTracker", "step " + step + " result " + result);
    }

    public void track(int step, String key, String value) {
        Log.d("BleEventTracker", "step " + step + " " + key + "=" + value);
    }

    /** Puts the cached value of the given type (4 = model) under "extra.result". */
    public void queryCache(String mac, int type, Bundle out) {
        if (type == 4) out.putString("extra.result", BleSpecStore.getModel(mac));
    }
}
