// Stand-in for the Xiaomi SDK's secure-connect options: the BLE connect options.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

public class SecureConnectOptions {
    public BleConnectOptions connectOptions;
}
