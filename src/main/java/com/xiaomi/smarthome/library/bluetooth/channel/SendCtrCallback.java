/*
 * Completion callback for sending a control packet: it clears the waiting flag, and on any nonzero
 * result sets the channel status to -1 and resets the channel.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public class SendCtrCallback implements ResultCallback {
    public final BluetoothChannel channel;

    public SendCtrCallback(BluetoothChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onResult(int result) {
        channel.setWaiting(false);
        if (result != 0) {
            BluetoothChannel.setStatus(channel, -1);
            channel.resetChannel();
        }
    }
}
