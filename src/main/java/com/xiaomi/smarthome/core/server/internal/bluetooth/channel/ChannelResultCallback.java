/*
 * Adapts a channel ResultCallback to a ServerBluetoothCallback, forwarding the result code with a
 * null second argument when a callback is set.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.channel;

import android.os.RemoteException;

import com.xiaomi.smarthome.core.server.bluetooth.ServerBluetoothCallback;
import com.xiaomi.smarthome.library.bluetooth.channel.ResultCallback;

public class ChannelResultCallback implements ResultCallback {

    public final ServerBluetoothCallback callback;

    public ChannelResultCallback(ChannelListener ref, ServerBluetoothCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(int code) {
        // A RemoteException from the remote callback is only printed, so it never reaches the
        // channel that reported the result.
        try {
            if (callback != null) {
                callback.onResult(code, null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
