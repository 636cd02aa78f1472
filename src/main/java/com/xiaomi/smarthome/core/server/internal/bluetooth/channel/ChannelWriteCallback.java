/*
 * Write-completion callback that only logs the target MAC and the response code; it passes nothing
 * back to any caller.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.channel;

import com.xiaomi.smarthome.core.server.ServerLog;
import com.xiaomi.smarthome.library.bluetooth.connect.response.ConnectResponseCallback;

public class ChannelWriteCallback implements ConnectResponseCallback<Void> {

    public final String mac;

    public ChannelWriteCallback(BleChannel ref, String mac) {
        this.mac = mac;
    }

    @Override
    public void onResponse(int code, Void data) {
        ServerLog.log("ChannelManager write 0xA4 ,mac = %s,response code =%d", mac, code);
    }
}
