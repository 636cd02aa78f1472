/*
 * Turns the recognizer's output for one scan result into a BtDevice, records its scan data, stores
 * it in the manager and reports it to the search listener.
 */
package com.xiaomi.smarthome.core.server.internal.device;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.device.BtDevice;
import com.xiaomi.smarthome.core.server.internal.bluetooth.decorator.BtDeviceDecorator;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.RecognizeCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.RecognizeResult;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;

public class SearchResultHandler implements RecognizeCallback {
    public final BluetoothSearchManager manager;
    public final BluetoothSearchResult searchResult;

    public SearchResultHandler(BluetoothSearchManager bluetoothSearchManager, BluetoothSearchResult bluetoothSearchResult) {
        this.manager = bluetoothSearchManager;
        this.searchResult = bluetoothSearchResult;
    }

    @Override
    public void onRecognized(RecognizeResult result) {
        // A null result or an empty model drops the scan result: nothing is stored or reported.
        if (result != null && !TextUtils.isEmpty(result.model)) {
            BtDevice btDevice = new BtDevice(this.searchResult);
            btDevice.setModel(result.model);
            btDevice.setPacket(result.packet);
            BtDeviceDecorator.getInstance().decorate(btDevice);
            // The scan record is keyed by the result's address, while the RSSI is keyed by the
            // device's MAC.
            BleSpecStore.setScanRecord(this.searchResult.getAddress(), this.searchResult.scanRecord);
            BleSpecStore.setRssi(btDevice.getMac(), btDevice.getRssi());
            // The return value is ignored, so the listener is told again about a MAC that is
            // already in the map, even though the map keeps the first device.
            this.manager.addDevice(btDevice);
            if (this.manager.searchListener != null) {
                this.manager.searchListener.onDeviceFounded(btDevice);
            }
        }
    }
}
