// Stand-in for the Xiaomi SDK's MCU message: text / payload / ext to send to the device's MCU once
// the secure connection ends, and the notify-open results.
package com.xiaomi.smarthome.core.server.internal.bluetooth.mcu;

import com.xiaomi.smarthome.core.server.ServerLog;

public class McuMessage {
    public String mac;
    public String text;
    public byte[] rawBytes = new byte[0];
    public String payload;
    public String ext;
    public boolean notifyOpened;

    public interface McuSpecListener {
    }

    public void onOpenNotifySuccess(int code) {
        notifyOpened = true;
    }

    public void onOpenNotifyFailure() {
        notifyOpened = false;
        ServerLog.warn("mcu notify not opened for " + ServerLog.maskMac(mac));
    }
}
