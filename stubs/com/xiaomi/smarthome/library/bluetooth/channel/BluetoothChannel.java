// Stand-in for the Xiaomi SDK's packet channel over one BLE characteristic, with the members the
// channel package's callbacks and tasks use. It sends each data block as one write through the
// subclass's write() (no packet framing) and hands received bytes to channelCallback.
package com.xiaomi.smarthome.library.bluetooth.channel;

import com.xiaomi.smarthome.core.server.ServerLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BluetoothChannel implements ChannelOps {
    public final TimeoutTimer timeoutTimer = TimeoutTimer.create();
    public final AckTimeoutTask ackTimeoutTask = new AckTimeoutTask(this, "ack timeout");
    public ResultCallback channelCallback;
    public ChannelState state = ChannelState.IDLE;
    public boolean waiting;
    public int status;
    private final List<byte[]> pending = new ArrayList<>();

    /** Writes one block to the device; the callback hears 0 on success. */
    public abstract void write(byte[] data, ResultCallback callback);

    /** Hands a block received from the device to the reader. */
    public abstract void onReceive(byte[] data);

    public class CallbackWrapper implements ResultCallback {
        public final ResultCallback callback;

        public CallbackWrapper(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(int result) {
            timeoutTimer.cancel();
            if (callback != null) callback.onResult(result);
        }
    }

    public void setWaiting(boolean waiting) { this.waiting = waiting; }

    public void setState(ChannelState state) { this.state = state; }

    public static void setStatus(BluetoothChannel channel, int status) { channel.status = status; }

    public void startTimeout(long ms, TimeoutTimer.ExpiringTask task) { timeoutTimer.schedule(task, ms); }

    public void resetChannel() {
        timeoutTimer.cancel();
        state = ChannelState.IDLE;
        waiting = false;
    }

    public static void onAckReceived(BluetoothChannel channel) {
        channel.timeoutTimer.cancel();
        channel.setState(ChannelState.READY);
        if (channel.channelCallback != null) channel.channelCallback.onResult(0);
    }

    /** Sends what waited while the channel was busy, starting with data. */
    public static void sendPendingData(BluetoothChannel channel, byte[] data) {
        List<byte[]> out = new ArrayList<>(channel.pending);
        channel.pending.clear();
        for (byte[] d : out) channel.write(d, null);
    }

    @Override
    public void clear() {
        pending.clear();
        resetChannel();
    }

    @Override
    public void sendPacket(int type, byte[] data, int transId, ResultCallback callback) {
        write(data, callback);
    }

    @Override
    public void sendBatch(List<byte[]> packets, ResultCallback callback) {
        sendFrom(new ArrayList<>(packets), 0, callback);
    }

    private void sendFrom(List<byte[]> packets, int index, ResultCallback callback) {
        if (index >= packets.size()) {
            if (callback != null) callback.onResult(0);
            return;
        }
        write(packets.get(index), result -> {
            if (result != 0) {
                if (callback != null) callback.onResult(result);
            } else {
                sendFrom(packets, index + 1, callback);
            }
        });
    }

    @Override
    public void receive(byte[] data) {
        ServerLog.debug("channel receive " + (data == null ? 0 : data.length) + " bytes");
        onReceive(data);
    }

    @Override
    public void sendCtr(byte[] data, int transId) {
        setWaiting(true);
        write(data, new SendCtrCallback(this));
    }

    @Override
    public void sendWithCallback(byte[] data, int transId, ResultCallback callback) {
        write(data, callback);
    }

    @Override
    public void sendData(byte[] data, ResultCallback callback, boolean ackRequired) {
        if (waiting) {
            pending.add(data);
            return;
        }
        write(data, callback);
    }
}
