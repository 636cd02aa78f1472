/*
 * Handles the acknowledgement of one BLEBytesWriter write. Code 0 posts message 16 to the writer's
 * handler, and any other code reports -1 to the writer's response, if one is set.
 */
package com.xiaomi.tools.bleconnector;

import com.xiaomi.smarthome.library.bluetooth.connect.response.BleResponse;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteResponse;

public class BleWriteAckHandler implements BleWriteResponse {
    public final BLEBytesWriter writer;

    public BleWriteAckHandler(BLEBytesWriter writer) {
        this.writer = writer;
    }

    @Override
    public void onResponse(int code, Object data) {
        Void result = (Void) data;
        if (code == 0) {
            // hand the successful write back to the writer's handler
            this.writer.handler.obtainMessage(16).sendToTarget();
            return;
        }
        // Failures reach the response as -1 whatever code arrived, so the original code is not
        // passed on; when no response is set, the failure goes unreported.
        BleResponse response = this.writer.response;
        if (response != null) {
            response.onResponse(-1, null);
        }
    }
}
