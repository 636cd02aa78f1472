// Stand-in for the Xiaomi SDK's delegate through which the BLE core asks the host app for product
// lookups and sends its cloud requests (the app routes them to its own backend).
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import android.util.Pair;

import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetRequest;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;

public abstract class BleCoreDelegate {
    public abstract Pair<Boolean, String> queryStatus(String key);

    public abstract void logDetail(String tag, String msg);

    public abstract int getProductIdByModel(String model);

    public abstract String getModelByProductId(int productId);

    public abstract String getMiId();

    public abstract void sendRequest(BleNetRequest request, ResponseCallback callback);

    public abstract void log(String tag, String msg);
}
