/*
 * Receives the recognizer's verdict for one scan result. When a model was recognized, it builds a
 * BleDeviceInfo from that scan result with the model and advertisement packet set, and passes it
 * to the listener held by the ScanCallback.
 */
package com.xiaomi.tools.bleconnector;

import android.text.TextUtils;

import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.RecognizeCallback;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.RecognizeResult;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;

public class BleScanFoundCallback implements RecognizeCallback {
    public final ScanCallback helper;
    public final BluetoothSearchResult result;

    public BleScanFoundCallback(ScanCallback helper, BluetoothSearchResult result) {
        this.helper = helper;
        this.result = result;
    }

    @Override
    public void onRecognized(RecognizeResult result) {
        // A null result or an empty model is dropped without any callback, so the listener only
        // sees recognized devices.
        if (result != null
                && !TextUtils.isEmpty(result.model)) {
            MiotBleAdvPacket packet = result.packet;
            // Uses the scan result captured at construction; the method's own result parameter
            // hides that field, so the explicit this is needed.
            BleDeviceInfo deviceInfo = new BleDeviceInfo(this.result);
            deviceInfo.setModel(result.model);
            deviceInfo.setPacket(packet);
            this.helper.listener.onSearchFound(deviceInfo);
        }
    }
}
