// Stand-in for the Xiaomi SDK's task that sends a pending MCU message over the encrypted channel.
package com.xiaomi.smarthome.core.server.internal.bluetooth.mcu;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.core.server.internal.bluetooth.channel.EncryptedBleChannel;

import java.util.TimerTask;

public class McuSendTask extends TimerTask {
    public final McuMessage message;

    public McuSendTask(McuMessage message) {
        this.message = message;
    }

    @Override
    public void run() {
        String body = message.text != null ? message.text : message.payload != null ? message.payload : message.ext;
        if (message.mac == null || body == null) return;
        EncryptedBleChannel.getInstance().write(message.mac, body.getBytes(), result ->
                ServerLog.debug("mcu message sent: " + result), false);
    }
}
