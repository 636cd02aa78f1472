/*
 * Lets the BLE core's delegate calls run on an app-supplied IBleProductHandler. Product-id and
 * model lookups, the id from getMiId and network requests go to that handler, and both logging
 * methods write to Android Log at info level. queryStatus answers with the pair (false, "") for
 * every key.
 */
package com.xiaomi.tools.bleconnector;

import android.util.Log;
import android.util.Pair;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleCoreDelegate;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleKeyValuePair;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleNetRequest;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResponseCallback;

import java.util.HashMap;
import java.util.List;

public class BleProductRequestAdapter extends BleCoreDelegate {
    public IBleProductHandler productHandler;

    public BleProductRequestAdapter(IBleProductHandler productHandler) {
        this.productHandler = productHandler;
    }

    @Override
    public Pair<Boolean, String> queryStatus(String key) {
        return new Pair<>(Boolean.FALSE, "");
    }

    @Override
    public void logDetail(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public int getProductIdByModel(String model) {
        return productHandler.getProductIdByModel(model);
    }

    @Override
    public String getModelByProductId(int productId) {
        return productHandler.getModelByProductId(productId);
    }

    @Override
    public String getMiId() {
        return productHandler.getMiId();
    }

    @Override
    public void sendRequest(BleNetRequest bleNetRequest, ResponseCallback responseCallback) {
        List<BleKeyValuePair> params = bleNetRequest.params;
        HashMap<String, String> paramMap = new HashMap<>();
        for (BleKeyValuePair bleKeyValuePair : params) {
            paramMap.put(bleKeyValuePair.key, bleKeyValuePair.value);
        }
        productHandler.sendRequest(bleNetRequest.path, bleNetRequest.method, paramMap,
                new IBleNetworkCallbackProxy() {
                    @Override
                    public void onFailed(int code, String message) {
                        responseCallback.onFailed(code, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        responseCallback.onSuccess(result);
                    }
                });
    }

    @Override
    public void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
