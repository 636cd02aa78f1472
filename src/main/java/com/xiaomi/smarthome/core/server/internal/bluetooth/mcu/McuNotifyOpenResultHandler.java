/*
 * Takes the result code of a Bluetooth request to open MCU notifications, logs the outcome, and
 * reports success or failure to the McuMessage given at construction.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.mcu;

import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseListener;
import com.xiaomi.smarthome.library.log.LogHelper;
import com.xiaomi.smarthome.library.log.LogPayload;

public class McuNotifyOpenResultHandler implements ConnectResponseListener<Void> {
    public final McuMessage listener;

    public McuNotifyOpenResultHandler(McuMessage listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(int code, Void response) {
        // Only zero counts as success; any other code, negative ones included, goes to the failure
        // callback, which is not given the code.
        if (code == 0) {
            LogHelper.log(LogPayload.BLUETOOTH, "MCU-bluetooth", " open mcu notify success");
            listener.onOpenNotifySuccess(0);
        } else {
            LogHelper.log(LogPayload.BLUETOOTH, "MCU-bluetooth", " open mcu notify fail");
            listener.onOpenNotifyFailure();
        }

    }
}
