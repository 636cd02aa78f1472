/*
 * Expiry task for a channel's acknowledgement wait: when it fires, the TimeoutException it throws
 * is logged by the base class and the channel's timer is marked idle.
 */
package com.xiaomi.smarthome.library.bluetooth.channel;

import java.util.concurrent.TimeoutException;

public class AckTimeoutTask extends TimeoutTimer.ExpiringTask {
    public final BluetoothChannel channel;

    public AckTimeoutTask(BluetoothChannel channel, String name) {
        super(name);
        this.channel = channel;
    }

    // Always throws; ExpiringTask.run() logs the exception and then calls onFinished()
    @Override
    public void onTimeout() throws TimeoutException {
        throw new TimeoutException();
    }

    /**
     * Only clears the timer's task record: the task has already fired, so there is no pending post
     * to remove.
     */
    @Override
    public void onFinished() {
        channel.timeoutTimer.clearTask();
    }
}
