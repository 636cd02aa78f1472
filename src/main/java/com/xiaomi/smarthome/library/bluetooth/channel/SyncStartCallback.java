/*
 * Callback run after a batch write completes: it moves the channel into SYNC and arms an 18-second
 * timeout using the channel's ack timeout task.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

import com.xiaomi.smarthome.core.server.ServerLog;

public class SyncStartCallback implements ResultCallback {
    public final BluetoothChannel channel;
    public final boolean skipSync;

    public SyncStartCallback(BluetoothChannel channel, boolean skipSync) {
        this.channel = channel;
        this.skipSync = skipSync;
    }

    @Override
    public void onResult(int result) {
        // With skipSync set, the callback does nothing at all.
        if (skipSync) return;
        if (channel.channelCallback == null) {
            ServerLog.info("send Data packet onCallback, channelCallback is null ,return");
            return;
        }
        // The result value is not checked, so any result, zero or not, leads to SYNC.
        ServerLog.info("receive batch write callback ,start sync");
        channel.setState(ChannelState.SYNC);
        // 18000 ms is 18 seconds; when it expires, AckTimeoutTask logs the timeout and clears the
        // timer record.
        channel.startTimeout(18000L, channel.ackTimeoutTask);
    }
}
