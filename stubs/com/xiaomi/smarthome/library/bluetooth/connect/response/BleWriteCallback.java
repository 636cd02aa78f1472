// Stand-in for the Xiaomi SDK's BLE write callback: a BleResponse for a write.
package com.xiaomi.smarthome.library.bluetooth.connect.response;

public interface BleWriteCallback<T> extends BleResponse<T> {
}
