// Stand-in for the Xiaomi SDK's base of the BLE data channels (plain or encrypted) by mac.
package com.xiaomi.smarthome.core.server.internal.bluetooth.channel;

import com.xiaomi.smarthome.library.bluetooth.channel.ResultCallback;

import java.util.List;

public abstract class BleChannel {
    public abstract void write(String mac, byte[] data, ResultCallback callback, boolean noResponse);

    public abstract void writeList(String mac, List<byte[]> dataList, ResultCallback callback);

    public boolean isEncrypted() {
        return false;
    }
}
