/*
 * Search-response binder stub, built by BleConnectHelper.startScan, that holds the listener given
 * for one scan.
 */
package com.xiaomi.tools.bleconnector;

import com.xiaomi.smarthome.core.server.bluetooth.BleSearchResponse;

public class ScanCallback extends BleSearchResponse.Stub {

    public final OnBleSearchListener listener;

    public ScanCallback(BleConnectHelper bleConnectHelper, OnBleSearchListener listener) {
        this.listener = listener;

    }
}
