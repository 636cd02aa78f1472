// Stand-in for the Xiaomi SDK's search helper singleton: holds the current low-level search response.
package com.xiaomi.smarthome.library.bluetooth.search;

public class BluetoothSearchHelper {
    public volatile BluetoothSearchResponse searchResponse;

    public void setSearchResponse(BluetoothSearchResponse response) {
        this.searchResponse = response;
    }

    public static class Holder {
        public static final BluetoothSearchHelper INSTANCE = new BluetoothSearchHelper();
    }
}
