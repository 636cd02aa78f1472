// Stand-in for the Xiaomi SDK's BLE response callback: one result code and a value.
package com.xiaomi.smarthome.library.bluetooth.connect.response;

public interface BleResponse<T> {
    void onResponse(int code, T data);

    default void onResult(int code, T data) {
        onResponse(code, data);
    }
}
