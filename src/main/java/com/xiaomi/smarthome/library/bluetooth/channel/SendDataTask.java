/*
 * Runnable that defers a data send: run calls the channel's sendData with the stored bytes and ack
 * flag, wrapping the caller's callback in a new CallbackWrapper each time.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public class SendDataTask implements Runnable {
    public final BluetoothChannel channel;
    public final byte[] data;
    public final ResultCallback callback;
    public final boolean ackRequired;

    public SendDataTask(BluetoothChannel channel, byte[] data, ResultCallback callback, boolean ackRequired) {
        this.channel = channel;
        this.data = data;
        this.callback = callback;
        this.ackRequired = ackRequired;
    }

    @Override
    public void run() {
        channel.sendData(data, channel.new CallbackWrapper(callback), ackRequired);
    }
}
