// Stand-in for the Xiaomi SDK's connect-manager listener: a BleResponse.
package com.xiaomi.smarthome.library.bluetooth.connect.response;

public interface ConnectResponseListener<T> extends BleResponse<T> {
    @Override
    default void onResponse(int code, T data) {
        onResult(code, data);
    }
}
