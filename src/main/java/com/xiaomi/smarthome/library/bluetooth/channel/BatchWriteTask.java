/*
 * Runnable that defers a batch write: when run, it logs and hands the stored packet list to the
 * channel's sendBatch, wrapping the caller's callback in the channel's inner CallbackWrapper.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

import com.xiaomi.smarthome.core.server.ServerLog;

import java.util.List;

public class BatchWriteTask implements Runnable {
    public final BluetoothChannel channel;
    public final List<byte[]> packets;
    public final ResultCallback callback;

    public BatchWriteTask(BluetoothChannel channel, List<byte[]> packets, ResultCallback callback) {
        this.channel = channel;
        this.packets = packets;
        this.callback = callback;
    }

    @Override
    public void run() {
        ServerLog.info("perform batch write");
        // Each run makes a new wrapper, and the list is passed by reference, so changes its owner
        // made before the run are sent.
        channel.sendBatch(packets, channel.new CallbackWrapper(callback));
    }
}
