/*
 * Search events: cancelled, finished, or a recognized device found.
 */
package com.xiaomi.tools.bleconnector;

public interface OnBleSearchListener {
    void onSearchCanceled();

    void onSearchFinished();

    void onSearchFound(BleDeviceInfo bleDeviceInfo);
}
