// Stand-in for the Xiaomi SDK's client-side search response: each recognised device and the end of the search.
package com.xiaomi.smarthome.core.server.internal.bluetooth;

import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.library.bluetooth.search.DeviceSearchResponse;

public interface ClientSearchResponse extends DeviceSearchResponse {
    void onDeviceFounded(Device device);
}
