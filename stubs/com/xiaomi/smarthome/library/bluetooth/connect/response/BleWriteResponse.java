// Stand-in for the Xiaomi SDK's BLE write response: a BleResponse for a write.
package com.xiaomi.smarthome.library.bluetooth.connect.response;

public interface BleWriteResponse<T> extends BleWriteCallback<T> {
}
