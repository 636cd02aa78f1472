/*
 * Completion callback for an acknowledgement wait: it always clears the waiting flag first, then
 * result 0 goes to BluetoothChannel.onAckReceived and any other result resets the channel.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

public class AckWaitCallback implements ResultCallback {
    public final BluetoothChannel channel;

    public AckWaitCallback(BluetoothChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onResult(int result) {
        channel.setWaiting(false);
        if (result == 0) {
            BluetoothChannel.onAckReceived(channel);
        } else {
            channel.resetChannel();
        }
    }
}
