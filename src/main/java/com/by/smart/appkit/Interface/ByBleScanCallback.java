package com.by.smart.appkit.Interface;

import com.by.smart.appkit.ble.BleRssiDevice;

/**
 * Ble扫描回调
 */
public interface ByBleScanCallback<T> {
    /**
     * 开始扫描
     */
    void onStart();

    /**
     * 停止扫描
     */
    void onStop();

    /**
     * 有新的蓝牙
     */
    void onLeScan(BleRssiDevice device, int rssi, byte[] scanRecord);

    /**
     * 扫描失败
     */
    void onScanFailed(int errorCode);
}
