/*
 * Handles the write reply for step 7 of Rc4RegisterProcessor.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.rc4auth;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.BleStats;
import com.xiaomi.smarthome.library.bluetooth.connect.response.BleWriteResponse;

public class StepFourCallback implements BleWriteResponse<Void> {
    public final Rc4RegisterProcessor processor;

    public StepFourCallback(Rc4RegisterProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onResponse(int code, Void result) {
        ServerLog.d("Step 4 onResponse: " + ServerLog.codeToString(code));
        // Code 0 marks step 7 successful and forwards the processor's stored authResult through
        // dispatchResult.
        if (code == 0) {
            BleStats.stepTracker.success(7);
            this.processor.dispatchResult(this.processor.authResult, code);
            return;
        }
        // Any other code is recorded as error_code, step 7 ends with 2, and the code is sent to
        // dispatchError.
        BleStats.stepTracker.addParam(7, "error_code", String.valueOf(code));
        BleStats.stepTracker.end(7, 2);
        this.processor.dispatchError(code);
    }
}
