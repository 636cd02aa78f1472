/*
 * Handles the OTA key request made while a device log is being received. Success stores the key in
 * the connector's rpcKey. Only when sequence equals expectedSequence does it also report 100 to
 * the stored log callback and end the log transfer. An error reports -102 and ends the transfer
 * whatever the sequence.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.BleError;
import com.xiaomi.smarthome.core.server.internal.bluetooth.blecore.ResultHandler;

public class OtaKeyResponseCallback extends ResultHandler<String, BleError> {
    public final BleComboConnector connector;
    public final int sequence;
    public final int expectedSequence;

    public OtaKeyResponseCallback(BleComboConnector connector, int initialSequence, int expectedSeq) {
        this.connector = connector;
        this.sequence = initialSequence;
        this.expectedSequence = expectedSeq;
    }

    @Override
    public void onSuccess(String key) {
        BleComboConnector connector = this.connector;
        connector.rpcKey = key;
        ServerLog.d("receiveDeviceLog requestOTAKey mRpcKey = " + this.connector.rpcKey);
        // For example, sequence 3 with expectedSequence 3 completes the log, while sequence 2 with
        // expectedSequence 3 only updates rpcKey.
        if (this.sequence == this.expectedSequence) {
            BleComboConnector current = this.connector;
            current.sendDeviceLogResult(current.deviceLogResponse, 100);
            this.connector.finishDeviceLog();
        }
    }

    @Override
    public void onError(BleError bleError) {
        ServerLog.d("receiveDeviceLog requestOTAKey error = " + bleError);
        BleComboConnector connector = this.connector;
        connector.sendDeviceLogResult(connector.deviceLogResponse, -102);
        this.connector.finishDeviceLog();
    }
}
