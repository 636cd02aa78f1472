// Stand-in for the MiioLocalRpcResponse callback of Xiaomi's miIO LAN library (not served): the
// library hands each call's result to it as JSON text, {"code":0,"message":..,...}.
package com.xiaomi.miio;

public interface MiioLocalRpcResponse {
    void onResponse(String response);
}
