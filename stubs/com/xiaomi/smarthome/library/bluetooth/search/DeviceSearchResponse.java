// Stand-in for the Xiaomi SDK's device search response: the end of a search.
package com.xiaomi.smarthome.library.bluetooth.search;

public interface DeviceSearchResponse {
    void onSearchStopped();

    void onSearchCanceled();
}
