/*
 * Completion callback that always clears the waiting flag and resets the channel, then, on result
 * 0 only, passes the held data to BluetoothChannel.sendPendingData.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public class SendDataCallback implements ResultCallback {
    public final BluetoothChannel channel;
    public final byte[] data;

    public SendDataCallback(BluetoothChannel channel, byte[] data) {
        this.channel = channel;
        this.data = data;
    }

    @Override
    public void onResult(int result) {
        channel.setWaiting(false);
        // The reset comes before the pending send, so that send starts on a freshly reset channel.
        channel.resetChannel();
        if (result == 0) {
            BluetoothChannel.sendPendingData(channel, data);
        }
    }
}
