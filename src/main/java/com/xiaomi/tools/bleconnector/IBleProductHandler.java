/*
 * App-side services the BLE core reaches through BleProductRequestAdapter: the MiId, model and
 * product-id mapping, and asynchronous requests.
 */
package com.xiaomi.tools.bleconnector;

import java.util.HashMap;

public interface IBleProductHandler {
    String getMiId();

    String getModelByProductId(int productId);

    int getProductIdByModel(String model);

    void sendRequest(String path, String method, HashMap<String, String> params, IBleNetworkCallbackProxy callback);
}
