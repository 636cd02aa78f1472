/*
 * Write callback that only records step 5 in BleStats. Code 0 marks the step successful; any other
 * code is stored as error_code and the step ends with 2. The processor argument is not kept.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.internal.bluetooth.BleStats;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteResponse;

public class CompletionCallback implements BleWriteResponse<Void> {
    public CompletionCallback(Rc4RegisterProcessor processor) {
    }

    @Override
    public void onResponse(int code, Void result) {
        if (code == 0) {
            BleStats.stepTracker.success(5);
            return;
        }
        BleStats.stepTracker.addParam(5, "error_code", String.valueOf(code));
        BleStats.stepTracker.end(5, 2);
    }
}
