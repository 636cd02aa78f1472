/*
 * Turns a byte-write result into a BleFastConnector1 notification: code 0 calls notifyWriteSuccess
 * with the held connector, and any other code calls notifyWriteFailed with that code.
 */
package com.xiaomi.tools.bleconnector;

public class BleFastConnectCallback implements BLEBytesWriter.BLEBytesWriteResponse {
    public final BleFastConnector1 connector;

    public BleFastConnectCallback(BleFastConnector1 connector) {
        this.connector = connector;
    }

    @Override
    public void onResponse(int errorCode, Object data) {
        Void result = (Void) data;
        if (errorCode == 0) {
            BleFastConnector1.notifyWriteSuccess(this.connector);
        } else {
            BleFastConnector1.notifyWriteFailed(this.connector, errorCode);
        }
    }
}
