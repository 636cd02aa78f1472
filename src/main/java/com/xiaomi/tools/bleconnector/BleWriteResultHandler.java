/*
 * Reports the final outcome of a BLEBytesWriter write to the writer's current response: code 0
 * becomes onResponse(0, null), any other code becomes onResponse(-1, null), and nothing happens
 * without a response.
 */
package com.xiaomi.tools.bleconnector;

import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteResponse;

public class BleWriteResultHandler implements BleWriteResponse {
    public final BLEBytesWriter writer;

    public BleWriteResultHandler(BLEBytesWriter writer) {
        this.writer = writer;
    }

    @Override
    public void onResponse(int code, Object data) {
        Void result = (Void) data;
        if (code == 0) {
            // Reads the writer's response when the result arrives rather than at construction, so
            // whichever response is set at that moment is the one notified.
            BleResponse response = this.writer.response;
            if (response != null) {
                response.onResponse(0, null);
                return;
            }
            return;
        }
        BleResponse failureResponse = this.writer.response;
        if (failureResponse != null) {
            failureResponse.onResponse(-1, null);
        }
    }
}
