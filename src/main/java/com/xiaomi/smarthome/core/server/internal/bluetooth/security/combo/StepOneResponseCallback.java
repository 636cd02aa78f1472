/*
 * Handles the step 1 connect result for the StepOneProcess that created this callback. On success
 * it runs step 1 plus on the outer connector with a StepOnePlusResponseCallback. A canceled
 * connect ends with -2 instead, and a failure ends with -27.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseListener;

public class StepOneResponseCallback implements ConnectResponseListener<Void> {
    public final BleComboConnector.StepOneProcess caller;

    public StepOneResponseCallback(BleComboConnector.StepOneProcess process) {
        this.caller = process;
    }

    @Override
    public void onResponse(int code, Void data) {
        ServerLog.d("BleComboStandardAuthConnector Step 1 onResponse: " + ServerLog.codeToString(code));
        if (code == 0) {
            BleComboConnector connector = this.caller.outer;
            // Checking canceled before the next step means a cancel takes effect at the next step
            // boundary.
            if (connector.canceled) {
                connector.dispatchResult(-2);
            } else {
                ServerLog.d("BleComboStandardAuthConnector Process Step 1 plus ...");
                connector.processStepOnePlus(new StepOnePlusResponseCallback(connector));
            }
        } else {
            this.caller.outer.dispatchResult(-27);
        }
    }
}
