// Stand-in for the Xiaomi SDK's device recognizer: parses the MiOT advertisement (service data of
// UUID 0xFE95) in a scan record, maps its product id to a model through the app's product handler
// and stores the model (and scan record) for the mac.
package com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleEventTracker;
import com.xiaomi.smarthome.core.server.internal.bluetooth.model.BleSpecStore;
import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;
import com.xiaomi.smarthome.library.bluetooth.search.BluetoothSearchResult;

public class DeviceRecognizer {
    private static final DeviceRecognizer INSTANCE = new DeviceRecognizer();

    public static DeviceRecognizer getInstance() {
        return INSTANCE;
    }

    /** Answers with null when the record carries no MiOT packet or its product id has no model. */
    public void recognize(BluetoothSearchResult result, RecognizeCallback callback) {
        MiotBleAdvPacket packet = MiotBleAdvPacket.parse(result.getScanRecord());
        String model = null;
        if (packet != null && BleEventTracker.productRequestAdapter != null) {
            model = BleEventTracker.productRequestAdapter.getModelByProductId(packet.productId);
        }
        if (model == null || model.isEmpty()) {
            callback.onRecognized(null);
            return;
        }
        BleSpecStore.setModel(result.getAddress(), model);
        BleSpecStore.setScanRecord(result.getAddress(), result.getScanRecord());
        callback.onRecognized(new RecognizeResult(model, packet));
    }
}
