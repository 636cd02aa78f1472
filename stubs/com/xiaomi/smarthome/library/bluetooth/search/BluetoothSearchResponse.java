// Stand-in for the Xiaomi SDK's low-level search response.
package com.xiaomi.smarthome.library.bluetooth.search;

public interface BluetoothSearchResponse {
    void onSearchStarted();

    void onDeviceFounded(Object result);

    void onSearchStopped();

    void onSearchCanceled();
}
