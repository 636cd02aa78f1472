// Stand-in for the Xiaomi SDK's connect-manager response: a BleResponse.
package com.xiaomi.smarthome.library.bluetooth.connect.response;

public interface ConnectResponseCallback<T> extends BleResponse<T> {
}
