// Stand-in for the Xiaomi SDK's recognizer result: the model found in a MiOT advertisement and the packet.
package com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer;

import com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon.MiotBleAdvPacket;

public class RecognizeResult {
    public String model;
    public MiotBleAdvPacket packet;

    public RecognizeResult(String model, MiotBleAdvPacket packet) {
        this.model = model;
        this.packet = packet;
    }
}
